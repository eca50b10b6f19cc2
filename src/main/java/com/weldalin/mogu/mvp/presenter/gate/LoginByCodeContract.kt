/*
 * Pairs a view and a presenter for logging in with a texted code; the view gets cbSendCode once a
 * code has been sent.
 */
package com.weldalin.mogu.mvp.presenter.gate

import com.weldalin.mogu.data.vo.MobileArea

interface LoginByCodeContract {
    interface View : UserLoginContract.View {
        fun cbSendCode()
    }

    abstract class Presenter : UserLoginContract.Presenter<View>() {
        /** 发送验证码 */
        abstract fun sendCode(mobileArea: MobileArea)

        /** 免密登录 */
        abstract fun loginByCode(mobileArea: MobileArea, authCode: String)
    }
}
