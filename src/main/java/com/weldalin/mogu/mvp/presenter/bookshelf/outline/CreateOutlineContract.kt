/*
 * Declares the outline editor's contract. The presenter loads an existing outline or starts a new
 * one for a book, saves it, or trashes it, and answers through showOutline, callbackAutoSave and
 * callbackTrashOutline.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.outline

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.doo.WriteOutline

/**
 * 大纲创建 合约类
 */
interface CreateOutlineContract {
    interface View : BaseView<Any> {
        
        fun showOutline(writeOutline: WriteOutline)
    
        /**
         * Called after each successful save and before any afterSave callback passed to
         * saveOutline.
         */
        fun callbackAutoSave()
    
        fun callbackTrashOutline()
    }
    
    abstract class Presenter : BasePresenter<View, Any>() {
        /**
         * 获取大纲 （如果没有大纲创建新的）
         */
        abstract fun getOutline(bookId: Long, outlineId: Long)
    
        /**
         * 保存大纲 （使用回调通知保存成功）
         */
        abstract fun saveOutline(afterSave: (() -> Unit)? = null)
        
        /**
         * 删除大纲
         * @param outlineId 大纲id
         */
        abstract fun trashOutline(outlineId: Long)
    }
}
