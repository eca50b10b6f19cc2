/*
 * Moves focus from the title field to the start of the content editor when the keyboard's Next
 * action fires, and consumes that action; every other action falls through.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

internal class EditorActionListener(
        private val listener: InflateFinishedListener
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            val fragment = listener.fragment
            fragment.mContentView.run {
                // 移动到文地最开始的位置
                setSelection(0)
                requestFocus()
            }
            // 拦截事件
            return true
        }
        // Returning false lets the TextView run its default handling for actions other than Next.
        return false
    }
}
