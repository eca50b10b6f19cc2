/*
 * Declares the outline trash screen's contract. The presenter lists a book's trashed outlines by
 * book id and restores or deletes a single entry given as an OutlineTrashVo. The view shows the
 * list and gets one callback per recover or delete, each carrying an OutlineTrashVo.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.outline

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.OutlineTrashVo
import com.weldalin.mogu.mvp.view.action.RefreshAction

/**
 * 大纲回收站 合约类
 */
interface OutlineTrashContract {
    interface View : BaseView<Any>, RefreshAction {
        fun showOutlineTrash(vos: List<OutlineTrashVo>)
    
        fun callbackRecoverOutline(vo: OutlineTrashVo)
    
        fun callbackDeleteOutline(vo: OutlineTrashVo)
    }
    
    abstract class Presenter : BasePresenter<View, Any>() {
        
        abstract fun getOutlineTrash(bookId: Long)
        
        /**
         * 恢复大纲
         * @param vo 大纲回收站Vo
         */
        abstract fun recoverOutline(vo: OutlineTrashVo)
        
        /**
         * 删除大纲
         * @param vo 大纲回收站Vo
         */
        abstract fun deleteOutline(vo: OutlineTrashVo)
    }
}
