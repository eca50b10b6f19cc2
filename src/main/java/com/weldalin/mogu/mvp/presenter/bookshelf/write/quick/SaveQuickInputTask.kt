/*
 * Packs the whole given list and overwrites the book's stored quick input without changing the
 * list, returning Ignore so callers learn only of completion.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.quick

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager
import com.weldalin.mogu.tool.util.WriteUtil

/**
 * 保存快捷输入
 */
class SaveQuickInputTask(
        private val bookId: Long,
        private val quickInputList: MutableList<String>
) : FastTask<Ignore>() {
    override fun task(): Ignore {
        BookManager.modifyQuickInput(bookId, WriteUtil.packingQuickInput(quickInputList))
        return Ignore.instance
    }
}
