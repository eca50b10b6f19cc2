/*
 * Declares the contract for sorting a book's setting contents: the presenter loads and saves a
 * list of SettingContents, and the view shows that list and is told when the save finishes.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.setting

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.SettingContents

interface SettingItemSortContract {
    interface View: BaseView<Any> {
        fun showSettingSort(contents: List<SettingContents>)
        fun saveSettingSort()
    }

    abstract class Presenter: BasePresenter<View, Any>() {
        abstract fun getSettingSort(bookId: Long)
        abstract fun saveSettingSort(contents: List<SettingContents>)
    }
}
