package com.weldalin.mogu.tool.util

import com.d.lib.slidelayout.SlideLayout

/**
 * Keeps at most one row of a list slid open: delegates report open/close changes, and touching a
 * row closes every other open row.
 */
class SlideHelper {
    private val mOpened = ArrayList<SlideLayout>()

    fun onStateChanged(layout: SlideLayout, open: Boolean) {
        mOpened.remove(layout)
        if (open) mOpened.add(layout)
    }

    /** Closes every open row except [layout]. */
    fun closeAll(layout: SlideLayout?) {
        for (opened in ArrayList(mOpened)) {
            if (opened !== layout) {
                opened.close()
                mOpened.remove(opened)
            }
        }
    }
}
