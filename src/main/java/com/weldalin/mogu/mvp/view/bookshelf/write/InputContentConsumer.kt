/*
 * Forwards every content change, before the debounce, to the fragment's inputContent as a String.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import io.reactivex.functions.Consumer

internal class InputContentConsumer(
        private val listener: InflateFinishedListener
) : Consumer<CharSequence> {
    override fun accept(t: CharSequence) {
        val fragment = listener.fragment
        fragment.inputContent(t.toString())
    }
}
