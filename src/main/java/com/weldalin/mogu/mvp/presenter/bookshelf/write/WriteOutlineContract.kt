/*
 * Defines what the outline list view and its presenter owe each other. The view supplies the write
 * context and the list it currently shows, and it receives an ItemDiffer to apply. The presenter
 * loads outlines, or deletes one by id.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.doo.WriteContext
import com.weldalin.mogu.data.vo.OutlineContentsVo
import com.weldalin.mogu.tool.util.diff.ItemDiffer

interface WriteOutlineContract {
    interface View : BaseView<Any> {
        val writeContext: WriteContext
        val adapterList: List<OutlineContentsVo>
        fun showOutlineList(itemDiffer: ItemDiffer)
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun getOutlineList()
        abstract fun deleteOutline(outlineId: Long)
    }
}
