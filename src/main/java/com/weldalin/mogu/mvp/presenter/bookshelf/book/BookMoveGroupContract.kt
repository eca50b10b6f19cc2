/*
 * Defines the move-to-group screen: the presenter lists candidate groups and moves books by id
 * into one, and the view shows the list or learns that the move finished.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.book

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.BookMoveGroup

/**
 * 移动分组
 */
interface BookMoveGroupContract {

    interface View : BaseView<Any> {
        /** 展示移动分组 */
        fun showBookMoveGroup(vos: List<BookMoveGroup>)
        /** 移动书籍 */
        fun bookMoveGroup()
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        /** 查询移动组 */
        abstract fun getBookMoveGroup()
        /** 移动书籍 */
        abstract fun bookMoveGroup(bookIds: LongArray, groupId: Long)
    }
}
