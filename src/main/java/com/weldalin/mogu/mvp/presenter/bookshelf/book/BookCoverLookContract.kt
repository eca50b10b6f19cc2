/*
 * Defines the cover screen: the presenter loads a book and uploads a picked image as its cover,
 * and the view receives the book or the upload outcome.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.book

import android.net.Uri
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.BookVo

/**
 * 见封面
 */
interface BookCoverLookContract {

    interface View : BaseView<Any> {
        fun showBook(book: BookVo)
        fun uploadImageResult(imageStr: String? = null, error: String? = null)
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun getBook(bookId: Long)
        abstract fun uploadImage(bookVo: BookVo, imageUri: Uri)
    }
}
