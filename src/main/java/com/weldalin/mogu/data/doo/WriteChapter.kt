/*
 * Holds the editable state of one chapter being written: title, content, a word count recomputed
 * from the content on each change, a conflict flag and a fee per thousand words. Callers change
 * values through refresh or the change methods and then call flash. flash compares each value's
 * hash with the last flashed one and puts only the changed values in the *Flash fields, with null
 * for the rest, so a view can skip unchanged parts. The ids and the location string are read
 * through from writeContext.
 */
package com.weldalin.mogu.data.doo

import com.weldalin.mogu.tool.util.WriteUtil

import java.util.Locale

/**
 * 写作中的章节
 */
class WriteChapter(
        /** 写作上下文 */
        val writeContext: WriteContext,
        /** 章节标题 */
        title: String,
        /** 章节内容 */
        content: String,
        /** 单价 */
        fee: Float,
        /** 是否有冲突 */
        var conflict: Boolean
) {
    /** 标题刷新 */
    var titleFlash: String? = null
        private set
    /** 内容刷新 */
    var contentFlash: String? = null
        private set
    /** 字数刷新 */
    var wordsFlash: Int? = null
        private set
    /** 章节标题 */
    var title = title
        private set
    /** 章节内容 */
    var content = content
        private set
    /** 章节字数 */
    var words = WriteUtil.wordsCount(content)
        private set
    /** 单价 */
    private var feeValue = fee

    // 记录hashCode，避免无用刷新
    private var titleHash = title.hashCode()
    private var contentHash = content.hashCode()
    private var wordsHash = words.hashCode()

    val bookId get() = writeContext.bookId
    val volumeId get() = writeContext.volumeId
    val chapterId get() = writeContext.chapterId
    val chapterLocation get() = writeContext.chapterLocation

    /**
     * 是否是同一章节
     */
    fun isSameChapter(chapterId: Long): Boolean {
        return writeContext.chapterId == chapterId
    }

    fun refresh(title: String, content: String, conflict: Boolean) {
        this.title = title
        this.content = content
        this.words = WriteUtil.wordsCount(content)
        this.conflict = conflict
    }

    fun changeTitle(text: String) {
        this.title = text
    }

    fun changeContent(text: String) {
        this.content = text
        this.words = WriteUtil.wordsCount(text)
    }

    /**
     * 刷新显示数据
     */
    fun flash() {
        // Each block stores the new hash only when it differs, so a second flash with no edits in
        // between sets all three fields to null.
        var hash: Int
        // 标题刷新
        hash = title.hashCode()
        if (hash != titleHash) {
            titleHash = hash
            titleFlash = title
        } else {
            titleFlash = null
        }
        // 内容刷新
        hash = content.hashCode()
        if (hash != contentHash) {
            contentHash = hash
            contentFlash = content
        } else {
            contentFlash = null
        }
        // 字数刷新
        hash = words.hashCode()
        if (hash != wordsHash) {
            wordsHash = hash
            wordsFlash = words
        } else {
            wordsFlash = null
        }
    }

    val isEnableFee get() = feeValue > 0

    /**
     * 写作分成预估
     */
    val writeFee get() = String.format(Locale.CHINA, "%.2f", (words / 1000f) * feeValue).replace(".00", "")

    /**
     * 章节单价
     */
    val fee get() = String.format(Locale.CHINA, "%.2f", feeValue).replace(".00", "")

    fun changeWriteFee(fee: Float) {
        feeValue = fee
    }
}
