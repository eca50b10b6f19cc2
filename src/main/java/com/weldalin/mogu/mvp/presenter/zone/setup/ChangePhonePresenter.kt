/*
 * Drives the phone-number change: request and check a code for the current number, request a code
 * for the new number, then submit the new number with its code. Each method sends one Api.app()
 * request through lifecycle and a shared subscriber pattern, where start and stop show and hide
 * the dialog and success or fail reach mView only while isActive() holds. The presenter keeps no
 * state and does not enforce the order of the steps, so the view decides when to call each one.
 */
package com.weldalin.mogu.mvp.presenter.zone.setup

import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish2
import com.weldalin.mogu.data.dto.MobileDto
import com.weldalin.mogu.data.type.AuthCodeType
import com.weldalin.mogu.data.vo.MobileArea
import com.weldalin.mogu.mvp.model.api.Api

import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.tool.util.SafeUtil

import io.reactivex.android.schedulers.AndroidSchedulers

class ChangePhonePresenter : ChangePhoneContract.Presenter() {
    
    // 发送验证码
    override fun sendCodeOld() {
        // Only the code type is sent here, with no area or number, unlike sendCodeNew; the
        // returned MobileDto is not used.
        lifecycle(Api.app().sendUserAuthCode(AuthCodeType.CHANGE_PHONE_OLD))
                .subscribe(Api.get().subscriber(object : ApiFinish2<MobileDto>() {
                    override fun start() {
                        showDialog()
                    }

                    override fun success(mobileDto: MobileDto) {
                        if (isActive())
                            mView.cbSendCodeOld()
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

    // 验证旧手机验证码
    override fun verifyCodeOld(code: String) {
        // LogoffPresenter.verifyCode sends the same verifyUserAuthCode request; only the view
        // callback differs.
        lifecycle(Api.app().verifyUserAuthCode(code))
                .subscribe(Api.get().subscriber(object : ApiFinish2<Any>() {
                    override fun start() {
                        showDialog()
                    }

                    override fun success(vo: Any) {
                        if (isActive())
                            mView.cbVerifyCodeOld()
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
    
    override fun sendCodeNew(mobileArea: MobileArea) {
        // Both fields of the MobileArea are sent along with the CHANGE_PHONE_NEW type.
        lifecycle(Api.app().sendUserAuthCode(AuthCodeType.CHANGE_PHONE_NEW, mobileArea.area, mobileArea.phone))
                .subscribe(Api.get().subscriber(object : ApiFinish2<MobileDto>() {
                    override fun start() {
                        showDialog()
                    }

                    override fun success(mobileDto: MobileDto) {
                        if (isActive())
                            mView.cbSendCodeNew()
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
    
    override fun changePhone(phone: String, code: String) {
        // The doOnNext step stores SafeUtil.desensitizedPhoneNumber(phone) as accountPhone, not
        // the raw number, with notify = false. It runs only when a value is emitted. Because it
        // sits before observeOn, the write happens on the emitting thread and finishes before the
        // view callback runs.
        lifecycle(Api.app().changePhone(phone, code))
                .doOnNext {
                    // 缓存手机号
                    Master.changeProfile({ it.accountPhone = SafeUtil.desensitizedPhoneNumber(phone) }, notify = false)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Api.get().subscriber(object : ApiFinish2<Any>() {
                    override fun start() {
                        showDialog()
                    }

                    override fun success(vo: Any) {
                        if (isActive())
                            mView.cbChangeMobile()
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
}
