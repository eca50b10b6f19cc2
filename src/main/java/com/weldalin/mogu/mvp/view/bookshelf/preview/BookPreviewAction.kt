/*
 * Contract the book preview screen offers its popups: the current chapter, page mode and text
 * size, plus calls to change each.
 */
package com.weldalin.mogu.mvp.view.bookshelf.preview

import com.sellarel.reader.PageMode

interface BookPreviewAction {
    val currentChapterId: Long
    val slideMode: PageMode
    /** 文字大小 */
    val textSize: Float

    fun openChapter(chapterId: Long)

    /** 修改滑动模式 */
    fun changeSlideMode(pageMode: PageMode)

    /** 修改文字大小 */
    fun changeTextSize(size: Float)
}
