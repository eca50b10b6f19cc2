/*
 * Wraps a BookPo for display and works out, once at construction, where writing last stopped, so
 * that a WriteContext can resume there. The init block parses lastWrite into a chapter id, looks
 * that chapter up through ChapterManager and stores its volume and chapter ids. Building a BookVo
 * therefore performs a chapter lookup each time.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.data.doo.WriteContext
import com.weldalin.mogu.data.po.writer.BookPo
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager
import com.weldalin.mogu.tool.util.BookUtil
import com.weldalin.mogu.tool.util.WriteUtil

class BookVo(
    val book: BookPo,

    /**
     * 字数
     */
    val wordTotal: String = ""
) {
    /**
     * -1 means there is no chapter to resume; both ids stay -1 when parsing gives -1 or the lookup
     * returns null.
     */
    private var lastWriteVolumeId = -1L
    private var lastWriteChapterId = -1L

    init {
        WriteUtil.parseLastChapterId(book.lastWrite).let { chapterId ->
            if (chapterId != -1L) {
                ChapterManager.getChapterInfo(chapterId)?.let {
                    lastWriteVolumeId = it.volumeId
                    lastWriteChapterId = it.id
                }
            }
        }
    }

    fun getGroupId(): Long {
        return book.groupId
    }

    fun getBookId(): Long {
        return book.id
    }

    fun getCover(): String? {
        return BookUtil.getCoverThumb(book.cover)
    }

    fun getName(): String {
        return book.name
    }

    fun getIntro(): String {
        return book.intro
    }

    /**
     * The -1 ids are passed through unchanged when there is no last write.
     */
    fun getWriteContext(): WriteContext {
        return WriteContext(getBookId(), lastWriteVolumeId, lastWriteChapterId)
    }

    /**
     * Only the chapter id is tested.
     */
    fun hasLastWrite(): Boolean {
        return lastWriteChapterId != -1L
    }
}
