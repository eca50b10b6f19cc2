/*
 * Wraps a backup file as the entry type BookBackupIczDelegate binds.
 */
package com.weldalin.mogu.data.vo

import java.io.File

class BookBackupIczVo(file: File) : BookBackupFilepathVo(file)
