/*
 * Same as the float measurer, but for the scroll view: its scroll distance is always 0.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import com.effective.android.panel.interfaces.ContentScrollMeasurer
import com.weldalin.mogu.R

internal class ScrollMeasurerTop: ContentScrollMeasurer {
    override fun getScrollViewId() = R.id.scroll

    override fun getScrollDistance(defaultDistance: Int) = 0
}
