/*
 * Runs login by SMS code. sendCode requests a code and reports back to the view, while loginByCode
 * hands the phone and code to a shared UserLoginPresenter. When the account turns out to be
 * unregistered, accountUnregister reuses the phone saved by loginByCode to open registration, so
 * loginByCode must run before it.
 */
package com.weldalin.mogu.mvp.presenter.gate

import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish2
import com.sellarel.fdroid.mvp.model.api.bean.Optional
import com.weldalin.mogu.data.type.AuthCodeType
import com.weldalin.mogu.data.vo.MobileArea
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.view.gate.RegisterActivity

/**
 * 免密码登录
 */
class LoginByCodePresenter : LoginByCodeContract.Presenter() {
    private val mLogin = UserLoginPresenter<LoginByCodeContract.View>(this)
    /** 记录mobileArea */
    private lateinit var mMobileArea: MobileArea
    private lateinit var mAuthCode: String

    /////////////////////////////////////////////////////////////////////////
    // 事件
    /////////////////////////////////////////////////////////////////////////
    override fun sendCode(mobileArea: MobileArea) {
        // Requests a PHONE_LOGIN code. The dialog is shown on start and hidden on stop, and view
        // callbacks fire only while isActive is true.
        lifecycle(Api.app().sendAuthCode(AuthCodeType.PHONE_LOGIN, mobileArea.area, mobileArea.phone))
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

    override fun loginByCode(mobileArea: MobileArea, authCode: String) {
        // Saved before the request so accountUnregister can read area and phone; reading
        // mMobileArea before any loginByCode call throws UninitializedPropertyAccessException.
        mMobileArea = mobileArea
        mAuthCode = authCode
        mLogin.loginByCode(mobileArea, authCode)
    }

    /////////////////////////////////////////////////////////////////////////
    // 账号未注册
    /////////////////////////////////////////////////////////////////////////
    override fun accountUnregister(extra: Map<String, Any>?) {
        // 跳转去注册
        val map = HashMap<String, Any>()
        // The register screen gets type 2 with the saved area and phone. This activity finishes
        // after starting it, so it leaves the back stack.
        map["type"] = 2
        map["area"] = mMobileArea.area
        map["phone"] = mMobileArea.phone
        requireActivity().apply {
            RegisterActivity.start(this, map)
            finish()
        }
    }
}
