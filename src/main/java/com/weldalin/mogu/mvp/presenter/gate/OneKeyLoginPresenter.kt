/*
 * Passes a one-key login key to the shared UserLoginPresenter and, when the account is
 * unregistered, opens registration.
 */
package com.weldalin.mogu.mvp.presenter.gate

import com.weldalin.mogu.mvp.view.gate.RegisterActivity

/**
 * 一键登录
 */
class OneKeyLoginPresenter : OneKeyLoginContract.Presenter() {
    private val mLogin = UserLoginPresenter<OneKeyLoginContract.View>(this)

    override fun oneKeyLogin(loginKey: String) {
        mLogin.loginByOneKey(loginKey)
    }

    override fun accountUnregister(extra: Map<String, Any>?) {
        // Without extra nothing happens. With it, phone must be a String, area is fixed at "86"
        // and type is 4.
        if (extra != null) {
            // 跳转去注册
            val map = HashMap<String, Any>()
            map["type"] = 4
            map["area"] = "86"
            map["phone"] = extra["phone"] as String
            requireActivity().apply {
                RegisterActivity.start(this, map)
                finish()
            }
        }
    }
}
