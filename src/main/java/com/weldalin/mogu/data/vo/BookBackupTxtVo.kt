/*
 * A backup file entry subtype adding nothing beyond name and time.
 */
package com.weldalin.mogu.data.vo

import java.io.File

class BookBackupTxtVo(file: File) : BookBackupFilepathVo(file)
