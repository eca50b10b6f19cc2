/*
 * Splits a cover string stored as "original;thumbnail": for "a.jpg;b.jpg" the original is "a.jpg"
 * and the thumbnail is "b.jpg". A string without ';' is returned unchanged by both methods.
 */
package com.weldalin.mogu.tool.util

import kotlin.jvm.JvmStatic

/**
 * 书籍相关
 */
object BookUtil {
    @JvmStatic
    fun getCoverOriginal(imageStr: String): String {
        // 书籍封面可存储为 原图;缩略图
        return if (imageStr.contains(";")) {
            val images = imageStr.split(";")
            images[0]
        } else {
            imageStr
        }
    }

    @JvmStatic
    fun getCoverThumb(imageStr: String): String {
        // 书籍封面可存储为 原图;缩略图
        return if (imageStr.contains(";")) {
            val images = imageStr.split(";")
            images[1]
        } else {
            imageStr
        }
    }
}
