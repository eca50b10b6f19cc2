/*
 * Text-change observable for the content editor. It enables the fragment's WriteTyping when the
 * text watcher is attached and disables it when the watcher is removed; both steps are skipped
 * while mWriteTyping is null.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import android.widget.TextView

import com.weldalin.mogu.tool.view.rxview.TextViewTextObservable

internal class TypingObservable(
        private val listener: InflateFinishedListener,
        view: TextView
) : TextViewTextObservable(view) {

    override fun onAddTextChangedListener() {
        listener.fragment.mWriteTyping?.enable()
    }

    override fun onRemoveTextChangedListener() {
        listener.fragment.mWriteTyping?.disable()
    }
}
