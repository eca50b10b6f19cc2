/*
 * A backup directory entry; count reads its child count, and an unreadable listing counts as 0.
 */
package com.weldalin.mogu.data.vo

import java.io.File

/**自动保存目录*/
class BookBackupDirectoryVo(file: File) : BookBackupFilepathVo(file) {
    val count = "${file.list()?.size ?: 0}项"
}
