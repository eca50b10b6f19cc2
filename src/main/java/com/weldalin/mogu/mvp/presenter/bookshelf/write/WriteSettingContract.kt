/*
 * Defines the contract for a book's setting list, in which categories and their items share one
 * SettingContents list. The view supplies the write context and what it shows, and it takes an
 * ItemDiffer to apply. The presenter loads the contents and deletes single items or whole
 * categories.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.doo.WriteContext
import com.weldalin.mogu.data.vo.SettingContents
import com.weldalin.mogu.data.vo.SettingContentsCategoryVo
import com.weldalin.mogu.data.vo.SettingContentsItemVo
import com.weldalin.mogu.tool.util.diff.ItemDiffer

interface WriteSettingContract {
    interface View : BaseView<Any> {
        val writeContext: WriteContext
        val adapterList: List<SettingContents>
        fun showSettingContents(itemDiff: ItemDiffer)
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun getSettingContents()
        abstract fun deleteSettingItem(vo: SettingContentsItemVo)
        abstract fun deleteSettingCategory(vo: SettingContentsCategoryVo)
    }
}
