/*
 * Declares the mobile change: request and verify a code on the old number, request a code for the
 * new number with its area, then submit the new phone and code.
 */
package com.weldalin.mogu.mvp.presenter.zone.setup

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.MobileArea

/**
 * 修改手机号
 */
interface ChangePhoneContract {
    interface View : BaseView<Any?> {
        fun cbSendCodeOld()

        fun cbVerifyCodeOld()

        fun cbSendCodeNew()

        fun cbChangeMobile()
    }

    abstract class Presenter : BasePresenter<View, Any?>() {
        abstract fun sendCodeOld()

        abstract fun verifyCodeOld(code: String)

        abstract fun sendCodeNew(mobileArea: MobileArea)

        abstract fun changePhone(phone: String, code: String)
    }
}
