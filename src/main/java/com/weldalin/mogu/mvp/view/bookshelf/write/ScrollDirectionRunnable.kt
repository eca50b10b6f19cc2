/*
 * Clears the key1 and key2 tags on the fragment's mScrollDirection view, then fades the view out
 * and hides it.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import android.animation.ValueAnimator
import com.weldalin.mogu.R
import com.weldalin.mogu.tool.util.Views

internal class ScrollDirectionRunnable(private val fragment: WriteChapterFragment) : Runnable {

    override fun run() {
        fragment.mScrollDirection.setTag(R.id.key1, null)
        fragment.mScrollDirection.setTag(R.id.key2, null)

        val animator = ValueAnimator.ofFloat(1f, 0f)
        animator.addUpdateListener {
            val value = it.animatedValue as Float
            // The final frame lands on 0f, where alpha goes back to 1 before hiding so the view is
            // opaque the next time it is shown.
            if (value == 0f) {
                fragment.mScrollDirection.alpha = 1f
                Views.gone(fragment.mScrollDirection)
            } else {
                fragment.mScrollDirection.alpha = value
            }
        }
        animator.start()
    }
}
