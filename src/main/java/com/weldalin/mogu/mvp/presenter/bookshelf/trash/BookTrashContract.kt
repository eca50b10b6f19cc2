/*
 * Pairs the trash presenter with its view: the presenter lists trashed books and recovers or
 * deletes a BookTrashPov, and the view has one callback for each result.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.trash

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.pov.BookTrashPov

/**
 * 作品回收站
 */
interface BookTrashContract {

    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun getBookTrash()
        abstract fun recover(vo: BookTrashPov)
        abstract fun delete(vo: BookTrashPov)
    }

    interface View : BaseView<Any> {
        fun showBookTrash(vos: List<BookTrashPov>)
        fun recover(vo: BookTrashPov)
        fun delete(vo: BookTrashPov)
    }
}
