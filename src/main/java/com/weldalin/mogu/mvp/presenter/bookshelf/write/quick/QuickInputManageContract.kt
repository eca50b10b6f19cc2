package com.weldalin.mogu.mvp.presenter.bookshelf.write.quick

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView

/**
 * Contract for a book's quick-input texts: the presenter loads, saves, adds or removes them; the
 * view receives lists and update notices.
 */
interface QuickInputManageContract {
    interface View : BaseView<Any> {
        fun showQuickInput(quickInputList: MutableList<String>)
        fun callbackQuickInputUpdate()
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun getQuickInput(bookId: Long)
        abstract fun save(bookId: Long, quickInputList: MutableList<String>)
        /**
         * create and delete receive the view's own list, which their tasks change in place.
         */
        abstract fun create(bookId: Long, quickInputList: MutableList<String>, text: String)
        abstract fun delete(bookId: Long, quickInputList: MutableList<String>, text: String)
    }
}
