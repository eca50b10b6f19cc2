/*
 * Declares the background settings contract: getBackground loads the background list, and the view
 * receives it as a mutable list through showBackground.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.setup

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.dto.WriteBackgroundDto

/** 置景设置 */
interface WriteSetupBackgroundContract {

    abstract class Presenter : BasePresenter<View, Any>() {
        /** 获取背景列表 */
        abstract fun getBackground()
    }

    interface View : BaseView<Any> {
        /** 显示背景列表 */
        fun showBackground(dtos: MutableList<WriteBackgroundDto>)
    }

}
