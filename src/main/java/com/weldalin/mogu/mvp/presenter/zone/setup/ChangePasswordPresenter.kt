/*
 * Changes the password in three server calls: send an auth code of type CHANGE_PASSWORD, verify
 * the code the user typed, then submit the new password. Each call is bound to the lifecycle and
 * shows a dialog from start to stop. While the presenter is active, each call reports success
 * through its cb callback or failure through mView.fail. The presenter keeps no state between
 * calls, so the view decides the order.
 */
package com.weldalin.mogu.mvp.presenter.zone.setup

import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish2
import com.weldalin.mogu.data.dto.MobileDto
import com.weldalin.mogu.data.type.AuthCodeType
import com.weldalin.mogu.mvp.model.api.Api

class ChangePasswordPresenter : ChangePasswordContract.Presenter() {
    override fun sendCode() {
        // The returned MobileDto is not read; only the success is signalled.
        lifecycle(Api.app().sendUserAuthCode(AuthCodeType.CHANGE_PASSWORD))
                .subscribe(Api.get().subscriber(object : ApiFinish2<MobileDto>() {
                    override fun start() {
                        showDialog()
                    }

                    override fun success(mobileDto: MobileDto) {
                        if (isActive()) {
                            mView.cbSendCode()
                        }
                    }

                    override fun fail(error: Throwable, info: String) {
                        if (isActive()) {
                            mView.fail(error, info)
                        }
                    }

                    override fun stop() {
                        hideDialog()
                    }
                }))
    }

    override fun verifyCode(code: String) {
        // The reply body is not read, so any successful response counts as verified.
        lifecycle(Api.app().verifyUserAuthCode(code))
                .subscribe(Api.get().subscriber(object : ApiFinish2<Any>() {
                    override fun start() {
                        showDialog()
                    }

                    override fun success(vo: Any) {
                        if (isActive()) {
                            mView.cbVerifyCode()
                        }
                    }

                    override fun fail(error: Throwable, info: String) {
                        if (isActive()) {
                            mView.fail(error, info)
                        }
                    }

                    override fun stop() {
                        hideDialog()
                    }
                }))
    }

    override fun changePassword(password: String) {
        // The password is sent as given, with no local length or format check.
        lifecycle(Api.app().changePassword(password))
                .subscribe(Api.get().subscriber(object : ApiFinish2<Any>() {
                    override fun start() {
                        showDialog()
                    }

                    override fun success(vo: Any) {
                        if (isActive()) {
                            mView.cbChangePassword()
                        }
                    }

                    override fun fail(error: Throwable, info: String) {
                        if (isActive()) {
                            mView.fail(error, info)
                        }
                    }

                    override fun stop() {
                        hideDialog()
                    }
                }))
    }
}
