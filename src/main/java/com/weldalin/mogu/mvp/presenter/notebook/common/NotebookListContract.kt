/*
 * Declares the view and presenter pair for the notebook list. The presenter builds an ItemDiffer
 * against the view's current items.
 */
package com.weldalin.mogu.mvp.presenter.notebook.common

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.Vo
import com.weldalin.mogu.tool.util.diff.ItemDiffer

/**
 * 笔记本列表数据
 */
interface NotebookListContract {

    interface View : BaseView<Any> {
        fun showNotebookData(itemDiffer: ItemDiffer)
        /**
         * Exposes the adapter's current items so that new data can be diffed against what is
         * already shown.
         */
        fun getAdapterList(): List<Vo>
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun getNotebookData()
        abstract fun createFolder(name: String)
    }
}
