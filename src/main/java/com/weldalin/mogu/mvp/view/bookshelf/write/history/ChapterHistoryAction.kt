/*
 * Callback through which a chosen history version is reported by its position in the list.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.history

interface ChapterHistoryAction {
    /**
     * 选择了历史版本
     */
    fun selectChapterHistory(position: Int)
}
