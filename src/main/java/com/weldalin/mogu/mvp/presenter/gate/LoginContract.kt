/*
 * Pairs the main login view, which also takes UI and toast actions, with a presenter for password
 * login and for login through a named third-party platform.
 */
package com.weldalin.mogu.mvp.presenter.gate

import com.weldalin.mogu.mvp.view.action.ToastAction
import com.weldalin.mogu.mvp.view.action.UIAction

interface LoginContract {
    interface View : UserLoginContract.View, UIAction, ToastAction

    abstract class Presenter : UserLoginContract.Presenter<View>() {
        /** 密码登录 */
        abstract fun loginByPassword(account: String, password: String)

        /** 第三方登录 */
        abstract fun loginByThird(platformName: String)
    }
}
