/*
 * Declares the view and presenter pair for a screen that shows one group's books. The presenter
 * reads the group id from the view and pushes back the group name, the book list, or the group's
 * dissolution.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.group

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.Vo
import com.weldalin.mogu.mvp.view.action.RefreshAction

/**
 * 组-书本
 */
interface GroupBookContract {
    interface View : BaseView<Any>, RefreshAction {
        fun getGroupId(): Long
        
        fun showGroupName(name: String)
        
        fun showBookshelfData(books: List<Vo>)
        
        fun dissolve()
    }
    
    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun getGroupName()
        
        abstract fun getGroupBookshelf()
        
        abstract fun dissolve()
    }
}
