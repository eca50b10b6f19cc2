/*
 * After typing has paused for one second, this marks typing done on mWriteTyping, if it exists,
 * and then saves the content.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import com.sellarel.fdroid.utils.FastTask

internal class SaveContentResult(
        private val listener: InflateFinishedListener
) : FastTask.Result<CharSequence>() {
    override fun success(value: CharSequence) {
        listener.fragment.mWriteTyping?.typeDone()
        listener.fragment.saveFromContent()
    }
}
