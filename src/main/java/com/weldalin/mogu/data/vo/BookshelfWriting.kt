/*
 * Describes one bookshelf entry for a book in progress. It is either a placeholder made by
 * createNewBook or an entry built by continueWrite from a book record and its latest chapter
 * record. The display strings (cover thumbnail, latest chapter line and formatted word total) are
 * fixed when the entry is built. A list diff matches entries by bookId, compares all seven fields
 * for content and gets the changed display fields as named payload keys.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.data.po.writer.BookPo
import com.weldalin.mogu.data.po.writer.ChapterPo
import com.weldalin.mogu.tool.util.BookUtil
import com.weldalin.mogu.tool.util.WriteUtil
import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.Diffs

/**
 * 书架-创作中
 */
class BookshelfWriting(val bookId: Long,
                       val volumeId: Long,
                       val chapterId: Long,
                       val name: String,
                       val cover: String, // 封面缩略图
                       val chapter: String, // 最近更新章节或引导语
                       val wordTotal: String // 书籍总字数
) : Vo, Differ<BookshelfWriting> {
    /**
     * createNewBook uses -1 for all three ids, so any two placeholders count as the same item and
     * are equal.
     */
    companion object {

        /**
         * 尚未创建书籍
         */
        fun createNewBook() = BookshelfWriting(-1, -1, -1, "尚未创建书籍",
                "", "点击按钮快速新建书籍", "快来码字吧~"
        )

        /**
         * 继续你未完成的创作
         */
        fun continueWrite(bookPo: BookPo, chapterPo: ChapterPo, wordTotal: Int) = BookshelfWriting(
                chapterPo.bookId,
                chapterPo.volumeId,
                chapterPo.id,
                bookPo.name,
                BookUtil.getCoverThumb(bookPo.cover),
                "最新：${chapterPo.title}",
                "书籍字数：${WriteUtil.formatBookWords(wordTotal)}"
        )
    }

    // id
    override fun areItemsTheSame(other: BookshelfWriting): Boolean {
        // Identity is the book alone, so a new latest chapter in the same book shows up as a
        // content change, not as a new item.
        return bookId == other.bookId
    }

    override fun areContentsTheSame(other: BookshelfWriting): Boolean {
        if (bookId != other.bookId) return false
        if (volumeId != other.volumeId) return false
        if (chapterId != other.chapterId) return false
        if (name != other.name) return false
        if (cover != other.cover) return false
        if (chapter != other.chapter) return false
        if (wordTotal != other.wordTotal) return false
        return true
    }

    /**
     * Keys name the display fields that differ. volumeId and chapterId are compared in
     * areContentsTheSame but have no key here.
     */
    override fun getChangePayload(other: BookshelfWriting): Diffs.Payload {
        val payload = Diffs.payload()
        if (bookId != other.bookId) payload.add("bookId")
        if (name != other.name) payload.add("name")
        if (cover != other.cover) payload.add("cover")
        if (chapter != other.chapter) payload.add("chapter")
        if (wordTotal != other.wordTotal) payload.add("wordTotal")
        return payload
    }

    /**
     * Equality and hashCode use only bookId, so a set or map keeps one entry per book even when
     * the entries' contents differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BookshelfWriting) return false
        return bookId == other.bookId
    }

    override fun hashCode(): Int {
        return bookId.hashCode()
    }
}
