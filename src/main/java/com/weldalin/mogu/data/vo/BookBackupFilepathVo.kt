/*
 * Wraps a backup file with its name and modification time, and orders entries for display:
 * directories come first, sorted by name, then all other entries by name.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.tool.util.DateTimeUtil
import java.io.File

open class BookBackupFilepathVo(val file: File) : Comparable<BookBackupFilepathVo> {
    val name = file.name
    /**
     * Formatted once at construction, so later changes to the file's time are not reflected.
     */
    val time = DateTimeUtil.string(file.lastModified(), "yyyy.MM.dd HH:mm")

    /**
     * Example: directory "b" against file "a" gives -1, so "b" sorts first. Two files compare with
     * case-sensitive String.compareTo.
     */
    override fun compareTo(other: BookBackupFilepathVo): Int {
        return when {
            this is BookBackupDirectoryVo && other is BookBackupDirectoryVo -> {
                this.name.compareTo(other.name)
            }
            this is BookBackupDirectoryVo -> {
                -1
            }
            other is BookBackupDirectoryVo -> {
                1
            }
            else -> {
                return this.name.compareTo(other.name)
            }
        }
    }
}
