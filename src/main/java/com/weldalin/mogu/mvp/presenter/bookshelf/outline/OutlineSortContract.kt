/*
 * Declares the outline ordering screen's contract. The presenter fetches a book's outlines with
 * their sort values and saves a reordered list, then confirms through callbackSaveOutlineSort.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.outline

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.OutlineSortVo
import com.weldalin.mogu.mvp.view.action.RefreshAction

/**
 * 大纲排序 合约类
 */
interface OutlineSortContract {
    interface View : BaseView<Any>, RefreshAction {
        fun showOutlineSort(vos: List<OutlineSortVo>)
    
        fun callbackSaveOutlineSort()
    }
    
    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun getOutlineSort(bookId: Long)
        
        abstract fun saveOutlineSort(vos: List<OutlineSortVo>)
    }
}
