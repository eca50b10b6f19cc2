/*
 * Declares account deletion as three steps, send a code, verify it, then log off with a reason,
 * each with a matching View callback.
 */
package com.weldalin.mogu.mvp.presenter.zone.setup

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView

interface LogoffContract {
    
    interface View : BaseView<Any> {
        fun callbackSendCode(mobile: String)
       fun callbackVerifyCode()
        fun callbackLogoff()
    }
    
    abstract class Presenter : BasePresenter<View, Any>() {
        // 发送验证码
        abstract fun sendCode()
        // 验证验证码
       abstract fun verifyCode(code: String)
        // 注销
        abstract fun logoff(reason: String)
    }
}
