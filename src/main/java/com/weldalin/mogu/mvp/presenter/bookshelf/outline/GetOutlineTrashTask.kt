/*
 * Fetches a book's trashed outlines from OutlineManager as a FastTask, which OutlineTrashPresenter
 * runs through runIO to fill its view.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.outline

import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.vo.OutlineTrashVo
import com.weldalin.mogu.mvp.model.db.manage.reality.OutlineManager

class GetOutlineTrashTask(private val bookId: Long) : FastTask<List<OutlineTrashVo>>() {
    override fun task(): List<OutlineTrashVo> {
        return OutlineManager.getOutlineTrashList(bookId)
    }
}
