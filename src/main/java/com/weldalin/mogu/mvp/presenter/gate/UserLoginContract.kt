/*
 * Defines the login screen's contract: the view handles device checks and login failures, and the
 * presenter exposes its view as View plus an unregistered-account hook.
 */
package com.weldalin.mogu.mvp.presenter.gate

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.MobileArea

interface UserLoginContract {
    interface View: BaseView<Any> {
        fun deviceCheck(mobileArea: MobileArea, retry: () -> Unit)
        fun loginFail(error: String?)
    }

    abstract class Presenter<V : View> : BasePresenter<V, Any>() {

        fun getView() = mView as View

        abstract fun accountUnregister(extra: Map<String, Any>?)
    }
}
