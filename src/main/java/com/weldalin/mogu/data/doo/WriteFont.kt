/*
 * Maps a font name to a file in the "write" folder of the user directory, named by the MD5 hash of
 * the name so any name gives a fixed-length file name; getFontPath returns null when that file is
 * absent.
 */
package com.weldalin.mogu.data.doo

import com.weldalin.mogu.mvp.model.file.AppFileManager

import java.io.File

import ren.yale.android.cachewebviewlib.utils.MD5Utils

object WriteFont {
    fun makeFontFile(name: String): File {
        val fontName = MD5Utils.getMD5(name)
        return File(AppFileManager.getUserDir(), "write" + File.separator + fontName)
    }
    
    fun makeFontFilepath(name: String): String {
        return makeFontFile(name).absolutePath
    }
    
    fun getFontPath(name: String): String? {
        val file = makeFontFile(name)
        return if (file.exists()) file.absolutePath else null
    }
    
    fun deleteFontFile(name: String) {
        makeFontFile(name).delete()
    }
}
