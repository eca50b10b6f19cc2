/*
 * Wraps a backup file as the entry type BookBackupMzDelegate binds.
 */
package com.weldalin.mogu.data.vo

import java.io.File

class BookBackupMgVo(file: File) : BookBackupFilepathVo(file)
