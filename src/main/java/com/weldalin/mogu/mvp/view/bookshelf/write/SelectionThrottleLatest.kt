/*
 * Casts each item to CharSequence and passes it to onSelectFinal; any other type throws
 * ClassCastException.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

internal class SelectionThrottleLatest(
        private val listener: WriteChapterFragment.SelectionListener
) : (Any) -> Unit {
    override fun invoke(t: Any) {
        listener.onSelectFinal(t as CharSequence)
    }
}
