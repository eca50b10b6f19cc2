/*
 * Declares a presenter that sets or removes a lock password, and a view callback run after
 * success.
 */
package com.weldalin.mogu.mvp.presenter.zone.lock

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView

interface LockContract {
    interface View : BaseView<Any> {
        fun enter()
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun open(lockPassword: String)
        abstract fun close()
    }
}
