/*
 * Declares the view and presenter pair for moving notes into a folder: the presenter loads folder
 * choices and moves notes, and the view receives the choices through showNoteMoveFolder and the
 * result through cbNoteMoveFolder.
 */
package com.weldalin.mogu.mvp.presenter.notebook

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.NoteMoveFolderVo

interface NoteMoveFolderContract {
    interface View : BaseView<Any> {
        /**
         * [folderId] 目标文件夹
         */
        fun cbNoteMoveFolder(folderId: Long)
        fun showNoteMoveFolder(vos: List<NoteMoveFolderVo>)
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun noteMoveFolder(noteIds: LongArray, folderId: Long)
        abstract fun getNoteMoveFolder()
    }
}
