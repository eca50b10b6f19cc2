/*
 * Pairs a view and presenter that bind a third-party login to a phone: the presenter sends a code,
 * then verifies it and passes the caller's map on to registration.
 */
package com.weldalin.mogu.mvp.presenter.gate

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.MobileArea

/**
 * 第三方登录，验证手机号来绑定
 */
interface LoginByThirdContract {
    interface View : BaseView<Any> {
        fun cbSendCode()
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        /** 发送验证码 */
        abstract fun sendCode(mobileArea: MobileArea)

        /** 验证手机号 */
        abstract fun verifyCode(mobileArea: MobileArea, authCode: String, data: MutableMap<String, Any?>)
    }
}
