package com.weldalin.mogu.tool.view.rxview

import android.widget.TextView

/**
 * Rx views of TextView events.
 */
object RxTextView {
    /** The view's text on every change; see [TextViewTextObservable]. */
    @JvmStatic
    fun textChanges(view: TextView): TextViewTextObservable = TextViewTextObservable(view)
}
