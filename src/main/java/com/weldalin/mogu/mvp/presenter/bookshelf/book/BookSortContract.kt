/*
 * Declares the book-sort screen contract: the presenter loads a group's ordered places and saves a
 * new order, and the view shows the list and confirms the save.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.book

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.OperatePlace

interface BookSortContract {
    interface View : BaseView<Any> {
        fun showBookSort(places: List<OperatePlace>)
        fun saveBookSort()
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        /** 获取书籍顺序 */
        abstract fun getBookSort(groupId: Long)
        /** 保存书籍顺序 */
        abstract fun saveBookSort(places: List<OperatePlace>)
    }
}
