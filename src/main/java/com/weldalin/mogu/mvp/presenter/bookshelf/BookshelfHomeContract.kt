/*
 * Pairs the bookshelf home view and presenter: the view hands over its current list so the
 * presenter can diff against it, then receives an ItemDiffer and chapter conflicts to show.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.dto.AdColumnDto
import com.weldalin.mogu.data.pov.ChapterConflictIndexPov
import com.weldalin.mogu.data.vo.Vo
import com.weldalin.mogu.tool.util.diff.ItemDiffer

interface BookshelfHomeContract {
    interface View: BaseView<Any> {
        fun getAdapterList(): List<Vo>
        fun showBookshelfData(itemDiffer: ItemDiffer, conflicts: List<ChapterConflictIndexPov>)
    }

    abstract class Presenter: BasePresenter<View, Any>() {
        abstract fun getBookshelfData()
        abstract fun setAdLayer(dto: AdColumnDto?)
        abstract fun createBook(name: String)
    }
}
