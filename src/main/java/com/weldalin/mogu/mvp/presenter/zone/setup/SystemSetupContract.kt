/*
 * Settings contract: the presenter clears caches or logs out, and only cache clearing reports back
 * to the view.
 */
package com.weldalin.mogu.mvp.presenter.zone.setup

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView

interface SystemSetupContract {
    interface View : BaseView<Any> {
        fun callbackCleanCache()
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun cleanCache()

        abstract fun logout()
    }
}
