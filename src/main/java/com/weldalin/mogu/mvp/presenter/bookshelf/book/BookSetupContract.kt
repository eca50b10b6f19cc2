/*
 * Defines the book edit screen: the presenter loads a book and changes its cover, name or intro.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.book

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.BookVo

/**
 * 修改书籍
 */
interface BookSetupContract {

    /**
     * Only showBook is declared, so the three modify calls have no result callback here.
     */
    interface View : BaseView<Any> {
        /** 展示书籍信息 */
        fun showBook(book: BookVo)
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        /** 查询书籍 */
        abstract fun getBook(bookId: Long)
        /** 修改封面 */
        abstract fun modifyCover(bookVo: BookVo, cover: String)
        /** 修改名称 */
        abstract fun modifyName(bookVo: BookVo, name: String)
        /** 修改简介 */
        abstract fun modifyIntro(bookVo: BookVo, intro: String)
    }
}
