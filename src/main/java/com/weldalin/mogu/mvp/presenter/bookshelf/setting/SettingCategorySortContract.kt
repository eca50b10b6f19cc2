/*
 * Declares the contract for reordering a book's setting categories: the presenter loads the sort
 * list for a book id and saves a reordered list, and the view shows that list and confirms the
 * save.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.setting

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.SettingSortVo
import com.weldalin.mogu.mvp.view.action.RefreshAction

interface SettingCategorySortContract {
    /**
     * The view also implements RefreshAction along with BaseView.
     */
    interface View: BaseView<Any>, RefreshAction {
        fun showCategorySort(vos: List<SettingSortVo>)
        fun callbackSaveCategorySort()
    }

    abstract class Presenter: BasePresenter<View, Any>() {
        abstract fun getCategorySort(bookId: Long)
        abstract fun saveCategorySort(vos: List<SettingSortVo>)
    }
}
