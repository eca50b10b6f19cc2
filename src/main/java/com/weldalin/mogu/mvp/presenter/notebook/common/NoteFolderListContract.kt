/*
 * Declares the view and presenter pair for one expanded note folder. The presenter fetches the
 * folder card first, then that folder's notes, and can delete or rename the folder. It reports
 * every result or failure back through the view callbacks.
 */
package com.weldalin.mogu.mvp.presenter.notebook.common

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.FolderCardVo
import com.weldalin.mogu.data.vo.NotebookNoteVo

/**
 * 笔记目录展开数据
 */
interface NoteFolderListContract {

    interface View : BaseView<Any> {
        fun showFolderCardVo(vo: FolderCardVo)
        fun showBookshelfData(vos: List<NotebookNoteVo>)
        fun cbDeleteFolder()
        /**
         * Receives the requested new name once the rename has been stored, so the view can update
         * its title without reloading.
         */
        fun cbRenameFolder(name: String)
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun getFolderCardVo(folderId: Long)
        abstract fun getNotebookData()
        abstract fun deleteFolder()
        abstract fun renameFolder(name: String)
    }
}
