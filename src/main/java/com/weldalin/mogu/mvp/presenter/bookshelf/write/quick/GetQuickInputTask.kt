/*
 * Loads a book's stored quick-input string and parses it with WriteUtil into a mutable list, the
 * form the save, create and delete tasks pack and store.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.quick

import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager
import com.weldalin.mogu.tool.util.WriteUtil

class GetQuickInputTask(private val bookId: Long) : FastTask<MutableList<String>>() {
    override fun task(): MutableList<String> {
        return WriteUtil.parseQuickInput(BookManager.getQuickInput(bookId))
    }
}
