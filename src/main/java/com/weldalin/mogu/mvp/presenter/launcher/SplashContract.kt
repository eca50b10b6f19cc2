/*
 * Defines the splash contract: the presenter runs the pre-launch checks, and the view then
 * receives the resulting StartModeVo.
 */
package com.weldalin.mogu.mvp.presenter.launcher

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.StartModeVo

/**
 *  启动页契约。
 */
interface SplashContract {

    abstract class Presenter : BasePresenter<View, Any>() {
        /**
         * 启动前的各项检查任务
         */
        abstract fun startup()
    }

    interface View : BaseView<Any> {

        /**
         * 启动操作执行完毕
         * @param mode 启动模式
         */
        fun startup(mode: StartModeVo)
    }
}
