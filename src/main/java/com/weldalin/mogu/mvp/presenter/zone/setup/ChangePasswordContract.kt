/*
 * Declares the password change: send a code, verify it, then set the new password, each step
 * answered by its own cb callback.
 */
package com.weldalin.mogu.mvp.presenter.zone.setup

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView

/**
 * 修改密码
 */
interface ChangePasswordContract {
    interface View : BaseView<Any?> {
        fun cbSendCode()

        fun cbVerifyCode()

        fun cbChangePassword()
    }

    abstract class Presenter : BasePresenter<View, Any?>() {
        abstract fun sendCode()

        abstract fun verifyCode(code: String)

        abstract fun changePassword(password: String)
    }
}
