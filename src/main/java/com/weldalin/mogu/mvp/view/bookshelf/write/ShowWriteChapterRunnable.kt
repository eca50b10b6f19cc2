/*
 * Loads a chapter's content into the editor and scrolls to its end while the title and content are
 * invisible, then shows them once layout and scrolling are done.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import com.weldalin.mogu.data.doo.WriteChapter

internal class ShowWriteChapterRunnable(
        private val fragment: WriteChapterFragment,
        private val writeChapter: WriteChapter)
    : Runnable {

    override fun run() {
        fragment.mTitleView.alpha = 0f
        fragment.mContentView.alpha = 0f
        fragment.mContentView.setContent(writeChapter.content)
        // Posting waits until the new text is laid out, so length and height reflect it.
        fragment.mContentView.post {
            fragment.mContentView.setSelection(fragment.mContentView.length())
            fragment.mScrollView.scrollTo(0, fragment.mContentView.height)
            // 滚动之后再 post 一次，恢复标题和内容的透明度
            fragment.mScrollView.post {
                fragment.mTitleView.alpha = 1f
                fragment.mContentView.alpha = 1f
            }
        }
    }
}
