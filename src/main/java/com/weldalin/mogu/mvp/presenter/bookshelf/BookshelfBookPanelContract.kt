/*
 * Pairs a book panel's view and presenter: the presenter loads or trashes a book by id and answers
 * through showBook or callbackTrashBook.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.BookVo

interface BookshelfBookPanelContract {
    interface View: BaseView<Any> {
        fun showBook(book: BookVo)
        fun callbackTrashBook()
    }

    abstract class Presenter: BasePresenter<View, Any>() {
        /**
         * 加载书籍信息
         */
        abstract fun getBook(bookId: Long)
        abstract fun trashBook(bookId: Long)
    }
}
