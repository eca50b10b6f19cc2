/*
 * Holds one outline's title and content for editing, with a title that is set on its own rather
 * than derived from content. Hash snapshots of title, content and word count are compared on
 * flash(), and only changed values appear in the Flash fields.
 */
package com.weldalin.mogu.data.doo

import com.weldalin.mogu.tool.util.WriteUtil

/**
 * 大纲
 */
class WriteOutline(
    val bookId: Long,
    var outlineId: Long, // 大纲Id，当为 -1 时说明未创建过
    title: String,
    content: String
) {
    /** 是否创建过 */
    val isCreated: Boolean get() = outlineId != -1L

    var title: String = title
        private set

    var content: String = content
        private set

    var words = WriteUtil.wordsCount(content)
        private set

    /** 修改标题 */
    fun changeTitle(text: String) {
        // Word count depends on content only, so it is left alone here.
        title = text
    }

    /**
     * 修改内容
     * 这里保存修改后的内容，但不更新 hash Code，在 flash 时再更新
     */
    fun changeContent(text: String) {
        content = text
        words = WriteUtil.wordsCount(text)
    }

    // flash 时产生，未变化时为 null
    var titleFlash: String? = null
        private set
    var contentFlash: String? = null
        private set
    var wordsFlash: Int? = null
        private set

    /**
     * Taken at construction, so the first flash reports changes since then.
     */
    private var titleHash = title.hashCode()
    private var contentHash = content.hashCode()
    private var wordsHash = words.hashCode()

    fun flash() {
        if (title.hashCode() != titleHash) {
            titleFlash = title
            titleHash = title.hashCode()
        } else titleFlash = null

        if (content.hashCode() != contentHash) {
            contentFlash = content
            contentHash = content.hashCode()
        } else contentFlash = null

        if (words.hashCode() != wordsHash) {
            wordsFlash = words
            wordsHash = words.hashCode()
        } else wordsFlash = null
    }
}
