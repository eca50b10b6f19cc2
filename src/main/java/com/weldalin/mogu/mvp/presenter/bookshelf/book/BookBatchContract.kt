/*
 * Defines the batch-operation screen: the presenter loads the operation places for a group and
 * trashes selected books, and the view receives the matching callbacks.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.book

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.OperateBook
import com.weldalin.mogu.data.vo.OperatePlace

/**
 * 作品操作
 */
interface BookBatchContract {

    /**
     * showBookBatch answers getBookBatch, and delete answers trash.
     */
    interface View : BaseView<Any> {
        /** 展示操作位置 */
        fun showBookBatch(places: List<OperatePlace>)

        /** 移入垃圾箱 */
        fun delete()
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        /** 查询操作位置 */
        abstract fun getBookBatch(groupId: Long)

        /** 移入垃圾箱 */
        abstract fun trash(groupId: Long, selectBooks: Set<OperateBook>)
    }
}
