/*
 * Receives the debounced title and saves through saveFromTitle; the emitted value itself is not
 * used.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import com.sellarel.fdroid.utils.FastTask

internal class SaveTitleResult(
        private val listener: InflateFinishedListener
) : FastTask.Result<CharSequence>() {
    override fun success(value: CharSequence) {
        listener.fragment.saveFromTitle()
    }
}
