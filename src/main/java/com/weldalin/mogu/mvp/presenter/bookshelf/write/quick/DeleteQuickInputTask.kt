/*
 * Removes a text from the caller's quick-input list in place, stores the packed list for the book
 * and returns the same list.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.quick

import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager
import com.weldalin.mogu.tool.util.WriteUtil

class DeleteQuickInputTask(
        private val quickInputList: MutableList<String>,
        private val text: String,
        private val bookId: Long
) : FastTask<MutableList<String>>() {
    override fun task(): MutableList<String> {
        // Only the first match goes; an absent text changes nothing yet the list is still written.
        quickInputList.remove(text)
        BookManager.modifyQuickInput(bookId, WriteUtil.packingQuickInput(quickInputList))
        return quickInputList
    }
}
