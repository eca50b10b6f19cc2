/*
 * Helpers for reading notes. Style strings are JSON whose "color" field gives the note color,
 * image file names are MD5 hashes of their URLs, and the resource folder comes from
 * AppFileManager.
 */
package com.weldalin.mogu.tool.util

import android.graphics.Color
import com.weldalin.mogu.mvp.model.file.AppFileManager
import java.io.File
import ren.yale.android.cachewebviewlib.utils.MD5Utils

/**
 * 负责笔记相关事宜
 */
object NoteUtil {

    /**
     * 获取样式色
     */
    fun getStyleColor(style: String): String {
        var color = "#98CFFF"   // 蔚蓝
        // Any failure, including a missing or non-string "color" key, leaves the default #98CFFF.
        try {
            color = JsonUtil.getMap(style)["color"] as String
        } catch (e: Exception) {
            // 解析失败时使用默认色
        }
        return color
    }

    /**
     * 获取样式色
     */
    fun getStyleColorInt(style: String): Int {
        return Color.parseColor(getStyleColor(style))
    }

    /**
     * 获取读书笔记相关资源的文件夹
     */
    fun getNoteResDir(): File {
        return File(AppFileManager.getAppDir(), "")
    }

    /**
     * 制作读书笔记上图片的文件名
     */
    fun makeNoteImageName(imageUrl: String): String {
        return MD5Utils.getMD5(imageUrl)
    }

    /**
     * 默认样式（直接编辑生成的笔记）
     */
    fun defaultStyle(): String {
        return "{\"color\":\"" + "#98CFFF" + "\"}"
    }

}
