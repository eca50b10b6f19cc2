/*
 * Reads the ordered places of one group from BookshelfManager and returns them unchanged as the
 * result for BookSortPresenter.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.book

import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.vo.OperatePlace
import com.weldalin.mogu.mvp.model.db.manage.virtual.BookshelfManager

class GetBookSortTask( private val groupId: Long) : FastTask<List<OperatePlace>>() {
     override fun task(): List<OperatePlace> {
         return BookshelfManager.getOperatePlace(groupId)
     }
 }
