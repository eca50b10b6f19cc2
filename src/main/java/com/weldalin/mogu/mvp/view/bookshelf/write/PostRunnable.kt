/*
 * Runs after the root is laid out. It sets up keyboard and panel switching on the fragment, with
 * zero-distance scroll measurers and the title as a second input, then asks the presenter for the
 * chapter.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import com.effective.android.panel.PanelSwitchHelper

internal class PostRunnable(
        private val listener: InflateFinishedListener
) : Runnable {
    override fun run() {
        val fragment = listener.fragment

        // 打开 Panel 切换
        PanelSwitchHelper.Builder(fragment)
        .addKeyboardStateListener(fragment)
        .addContentScrollMeasurer(ScrollMeasurerTop())
        .addContentScrollMeasurer(ScrollMeasurerFloat())
        .build()
        .addSecondaryInputView(fragment.mTitleView)

        // 获取写作章节
        fragment.presenter.getWriteChapter(fragment.mAction.writeContext)
    }
}
