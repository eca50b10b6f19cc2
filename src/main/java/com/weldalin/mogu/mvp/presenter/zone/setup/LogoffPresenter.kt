/*
 * Runs account deletion: send a code, verify it, then delete the account and log out locally. The
 * first two steps use the lifecycle-and-subscriber pattern, while logoff runs both of its calls
 * inside a FastTask. All three show the dialog on start, hide it on stop and reach mView only
 * while isActive() holds.
 */
package com.weldalin.mogu.mvp.presenter.zone.setup

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish
import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish2
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.dto.MobileDto
import com.weldalin.mogu.data.type.AuthCodeType
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.model.db.manage.reality.Master

class LogoffPresenter : LogoffContract.Presenter() {
    // 发送验证码
    override fun sendCode() {
        lifecycle(Api.app().sendUserAuthCode(AuthCodeType.LOGOFF_ACCOUNT))
                .subscribe(Api.get().subscriber(object : ApiFinish2<MobileDto>() {
                    override fun start() {
                        showDialog()
                    }

                    override fun success(mobileDto: MobileDto) {
                        if (isActive())
                            // Unlike ChangePhonePresenter, this uses the returned MobileDto,
                            // handing its mobile field to the view.
                            mView.callbackSendCode(mobileDto.mobile)
                    }

                    override fun fail(error: Throwable, info: String) {
                        if (isActive())
                            mView.fail(error, info)
                    }

                    override fun stop() {
                        hideDialog()
                    }
                }))
    }

    // 验证验证码
    override fun verifyCode(code: String) {
        lifecycle(Api.app().verifyUserAuthCode(code))
                .subscribe(Api.get().subscriber(object : ApiFinish2<Any>() {
                    override fun start() {
                        showDialog()
                    }

                    override fun success(vo: Any) {
                        if (isActive())
                            mView.callbackVerifyCode()
                    }

                    override fun fail(error: Throwable, info: String) {
                        if (isActive())
                            mView.fail(error, info)
                    }

                    override fun stop() {
                        hideDialog()
                    }
                }))
    }
    
    override fun logoff(reason: String) {
        // task() calls Api.app().logoff(reason) and then Master.logout(context), in that order, so
        // the local logout is not reached if the first call throws. Ignore.instance is only a
        // placeholder result.
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                Api.app().logoff(reason)
                Master.logout(context)
                return Ignore.instance
            }
        }.runIO(Api.get().subscriber(object : ApiFinish<Ignore>() {
            override fun start() {
                showDialog()
            }

            override fun success(vos: Ignore) {
                if (isActive()) {
                    // The local logout has already run by the time this fires, since it is part of
                    // the task.
                    mView.callbackLogoff()
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive())
                    mView.fail(error, info)
            }

            override fun stop() {
                hideDialog()
            }
        }), mView)
    }
}
