/*
 * Prepends a quick-input text to the caller's list in place, writes the packed whole list to the
 * book, and returns that same list instance.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.quick

import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager
import com.weldalin.mogu.tool.util.WriteUtil

class CreateQuickInputTask(
        private val quickInputList: MutableList<String>,
        private val text: String,
        private val bookId: Long
) : FastTask<MutableList<String>>() {
    override fun task(): MutableList<String> {
        // No duplicate check: an existing text is inserted again.
        quickInputList.add(0, text)
        BookManager.modifyQuickInput(bookId, WriteUtil.packingQuickInput(quickInputList))
        return quickInputList
    }
}
