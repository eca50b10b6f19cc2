/*
 * Declares the batch notes screen: the presenter loads a group's notebook notes and deletes a
 * selection, and the view gets them through showBookBatch and cbDelete.
 */
package com.weldalin.mogu.mvp.presenter.notebook

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.NotebookNoteVo

interface NoteBatchContract {

    interface View : BaseView<Any> {
        fun showBookBatch(places: List<NotebookNoteVo>)

        fun cbDelete()
    }

    abstract class Presenter : BasePresenter<View, Any>() {

        /**
         * 获取用户的随记书籍(批量)数据
         */
        abstract fun getNoteBatch(groupId: Long)

        /**
         * 删除笔记
         */
        abstract fun delete(folderId: Long, selectNotes: MutableSet<NotebookNoteVo>)
    }
}
