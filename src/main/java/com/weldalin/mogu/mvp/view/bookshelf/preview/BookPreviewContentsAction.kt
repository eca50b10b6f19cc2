/*
 * Callback that a contents row calls when a chapter is tapped.
 */
package com.weldalin.mogu.mvp.view.bookshelf.preview

interface BookPreviewContentsAction {
    fun onClickChapter(chapterId: Long)
}
