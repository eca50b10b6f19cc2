/*
 * Contract for the volume management screen: the presenter loads, re-sorts and trashes a book's
 * volumes, and the view shows the list, confirms a saved sort and drops a trashed volume.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.chapter

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.VolumeManageVo
import com.weldalin.mogu.mvp.view.action.RefreshAction

/**
 * 作用：分卷管理
 */
interface VolumeManageContract {
    abstract class Presenter : BasePresenter<View, Any>() {
        /**
         * 获取分卷管理
         */
        abstract fun getVolumeManage(bookId: Long)

        /**
         * 保存卷排序
         * 只保存有修改的卷
         */
        abstract fun saveVolumeSort(vos: List<VolumeManageVo>)

        // 放入回收站
        abstract fun trashVolume(vo: VolumeManageVo)
    }

    interface View : BaseView<Any>, RefreshAction {
        fun showVolumeManage(vos: List<VolumeManageVo>)

        /**
         * Called once the sort has been saved; it carries no data.
         */
        fun saveVolumeSort()

        // 删除分卷
        fun deleteVolume(vo: VolumeManageVo)
    }
}
