/*
 * Resolves the app's working directories and creates them. init must run before any other call,
 * because the paths are lateinit and reading them earlier throws. It prefers external app-specific
 * storage and falls back to internal storage. The get methods only build paths, while the methods
 * that take a child create that subfolder on demand.
 */
package com.weldalin.mogu.mvp.model.file

import android.content.Context
import java.io.File

object AppFileManager {

    private lateinit var APP_PATH: String
    private lateinit var APP_CACHE_PATH: String

    private const val DIR_USER = "User"
    private const val DIR_APP = "App"
    private const val DIR_WRITE = "创作"
    private const val DIR_LOG = "Log"

    fun init(context: Context) {
        // Both external calls can return null when external storage is unavailable, which is why
        // internal storage is the fallback.
        val filesDir = context.getExternalFilesDir(null) ?: context.filesDir
        val cacheDir = context.externalCacheDir ?: context.cacheDir

        makeDir(File(filesDir, DIR_USER))
        makeDir(File(filesDir, DIR_APP))
        makeDir(File(filesDir, DIR_WRITE))
        makeDir(File(filesDir, DIR_LOG))

        APP_PATH = filesDir.absolutePath
        APP_CACHE_PATH = cacheDir.absolutePath
    }

    @JvmStatic
    fun getUserDir(): File =
        File("$APP_PATH${File.separator}$DIR_USER")

    /**
     * For example, userDir("a") resolves to <files root>/User/a, and missing parents are created
     * too. The mkdirs result is not checked, so the returned File may not exist.
     */
    fun userDir(child: String): File {
        val path = "$APP_PATH${File.separator}$DIR_USER${File.separator}$child"
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    @JvmStatic
    fun getAppDir(): File =
        File("$APP_PATH${File.separator}$DIR_APP")

    fun appDir(child: String): File {
        val path = "$APP_PATH${File.separator}$DIR_APP${File.separator}$child"
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    @JvmStatic
    fun getLogDir(): File =
        File("$APP_PATH${File.separator}$DIR_LOG")

    @JvmStatic
    fun getWriteDir(): File =
        File("$APP_PATH${File.separator}$DIR_WRITE")

    @JvmStatic
    fun getCacheDir(): File =
        File(APP_CACHE_PATH)

    fun cacheDir(child: String): File {
        val path = "$APP_CACHE_PATH${File.separator}$child"
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    /**
     * The exists check comes first because mkdirs returns false for a directory that is already
     * there, and that would otherwise throw.
     */
    private fun makeDir(file: File): File {
        if (!file.exists()) {
            if (!file.mkdirs()) {
                throw Exception("没有文件读写权限")
            }
        }
        return file
    }
}
