/*
 * Declares a presenter that verifies a phone and password, and a view callback run once
 * verification succeeds.
 */
package com.weldalin.mogu.mvp.presenter.zone.lock

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView

interface AccountVerifyContract {
    interface View : BaseView<Any> {
        fun cbVerifyAccount()
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun verifyAccount(phone: String, password: String)
    }
}
