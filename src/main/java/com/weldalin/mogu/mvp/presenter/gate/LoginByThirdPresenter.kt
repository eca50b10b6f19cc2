/*
 * Binds a third-party account to a phone number in two steps: sendCode asks for a THIRD_REGISTER
 * code and tells the view through cbSendCode, then verifyCode checks the entered code. On success
 * the caller's third-party map is extended with the phone and passed to the register screen; any
 * failure goes to the view's fail. Both calls show a dialog while the request runs, and view
 * callbacks are skipped once isActive is false.
 */
package com.weldalin.mogu.mvp.presenter.gate

import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish2
import com.sellarel.fdroid.mvp.model.api.bean.Optional
import com.weldalin.mogu.data.type.AuthCodeType
import com.weldalin.mogu.data.vo.MobileArea
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.view.gate.RegisterActivity

/**
 * 第三方登录，验证手机号来绑定
 */
class LoginByThirdPresenter : LoginByThirdContract.Presenter() {
    override fun sendCode(mobileArea: MobileArea) {
        lifecycle(Api.app().sendAuthCode(AuthCodeType.THIRD_REGISTER, mobileArea.area, mobileArea.phone))
                .subscribe(Api.get().subscriber(object : ApiFinish2<Optional<Void>>() {
                    override fun start() {
                        showDialog()
                    }

                    override fun success(aVoid: Optional<Void>) {
                        if (isActive) {
                            mView.cbSendCode()
                        }
                    }

                    override fun fail(error: Throwable, info: String) {
                        if (isActive) {
                            mView.fail(error, info)
                        }
                    }

                    override fun stop() {
                        hideDialog()
                    }
                }))
    }

    override fun verifyCode(mobileArea: MobileArea, authCode: String, data: MutableMap<String, Any?>) {
        // Unlike sendCode, no area is sent here; only the code and the phone number are checked.
        lifecycle(Api.app().verifyAuthCode("third_register", authCode, mobileArea.phone))
                .subscribe(Api.get().subscriber(object : ApiFinish2<Optional<Void>>() {
                    override fun start() {
                        showDialog()
                    }

                    override fun success(aVoid: Optional<Void>) {
                        if (isActive) {
                            // 跳转去注册
                            data["type"] = 3
                            data["area"] = mobileArea.area
                            data["phone"] = mobileArea.phone
                            requireActivity().apply {
                                RegisterActivity.start(this, data)
                                finish()
                            }
                        }
                    }

                    override fun fail(error: Throwable, info: String) {
                        if (isActive) {
                            mView.fail(error, info)
                        }
                    }

                    override fun stop() {
                        hideDialog()
                    }
                }))
    }
}
