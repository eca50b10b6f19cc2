/*
 * Stops the float layout from scrolling during panel switching by returning a distance of 0,
 * ignoring the default distance.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import com.effective.android.panel.interfaces.ContentScrollMeasurer
import com.weldalin.mogu.R

internal class ScrollMeasurerFloat: ContentScrollMeasurer {
    override fun getScrollViewId() = R.id.floatLayout

    override fun getScrollDistance(defaultDistance: Int) = 0
}
