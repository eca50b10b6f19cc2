/*
 * Forwards every title change, before the debounce, to the fragment's inputTitle as a String.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import io.reactivex.functions.Consumer

internal class InputTitleConsumer(
        private val listener: InflateFinishedListener
) : Consumer<CharSequence> {
    override fun accept(t: CharSequence) {
        val fragment = listener.fragment
        fragment.inputTitle(t.toString())
    }
}
