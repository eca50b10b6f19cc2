/*
 * Identifies a chapter by its book, volume and chapter ids and converts to and from WriteUtil's
 * location string, with -1 meaning no volume or a chapter not yet created.
 */
package com.weldalin.mogu.data.doo

import com.weldalin.mogu.tool.util.WriteUtil

import java.io.Serializable

/**
 * 写作上下文，可与章节位置相互转换
 */
class WriteContext(
        var bookId: Long,
        var volumeId: Long = -1,
        var chapterId: Long = -1
) : Serializable {

    constructor(chapterLocation: String) : this(0) {
        // Index 0 is the book, 1 the volume and 2 the chapter.
        val ids = WriteUtil.parseChapterLocation(chapterLocation)
        bookId = ids[0]
        volumeId = ids[1]
        chapterId = ids[2]
    }

    /**
     * 章节是否已创建
     */
    val isCreated get() = chapterId != -1L

    /**
     * 是否有分卷
     */
    fun hasVolume() = volumeId != -1L

    /**
     * 获取章节定位
     */
    val chapterLocation: String get() = WriteUtil.makeChapterLocation(bookId, volumeId, chapterId)

    /**
     * @return true 表示切换了章节
     */
    fun switchChapter(chapterLocation: String): Boolean {
        val ids = WriteUtil.parseChapterLocation(chapterLocation)
        // Only the chapter id decides; when it matches, book and volume are left as they are even
        // if the location names others.
        if (chapterId != ids[2]) {
            bookId = ids[0]
            volumeId = ids[1]
            chapterId = ids[2]
            return true
        }
        return false
    }

    /**
     * 创建新章节
     */
    fun createNewChapter() {
        chapterId = -1
    }
}
