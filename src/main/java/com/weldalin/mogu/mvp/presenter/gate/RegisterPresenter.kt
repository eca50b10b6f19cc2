/*
 * Fetches a batch for the register screen and turns the register form map into typed arguments for
 * UserLoginPresenter.register. The map must carry the required keys read below; the third-party
 * keys may be missing.
 */
package com.weldalin.mogu.mvp.presenter.gate

import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish
import com.weldalin.mogu.data.dto.GuguBatchDto
import com.weldalin.mogu.mvp.model.api.Api

/**
 * 注册
 */
class RegisterPresenter : RegisterContract.Presenter() {
    private val mLogin = UserLoginPresenter<RegisterContract.View>(this)


    override fun getGuguBatch(batchId: String, phone: String) {
        lifecycle(withNet(Api.app().getGuguBatch(batchId, phone)))
                .subscribe(subscriber(object : ApiFinish<GuguBatchDto>() {
                    override fun start() {
                        // The view receives the batch or the error only while isActive is true.
                        showDialog(false)
                    }

                    override fun success(dto: GuguBatchDto) {
                        if (isActive) {
                            mView.showGuguBatch(dto)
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

    override fun register(data: Map<String, Any?>) {
        // getValue throws NoSuchElementException when a key is absent, and each cast fails on a
        // null or wrongly typed value, so all eight of these keys must be present.
        val type = data.getValue("type") as Int
        val area = data.getValue("area") as String
        val phone = data.getValue("phone") as String

        val nickname = data.getValue("nickname") as String
        val password = data.getValue("password") as String
        val batchId = data.getValue("batchId") as String
        val gugu = data.getValue("gugu") as String
        val invitationCode = data.getValue("invitationCode") as String

        // Third-party fields use plain indexing, so a missing key yields null here instead of
        // throwing.
        val platform = data["platform"] as Int?
        val openId = data["openId"] as String?
        val openName = data["openName"] as String?
        val avatar = data["avatar"] as String?
        val gender = data["gender"] as Int?
        mLogin.register(type, area, phone, nickname, password, batchId, gugu, invitationCode, platform, openId, openName, avatar, gender)
    }

    /**
     * An unregistered result does nothing on this screen.
     */
    override fun accountUnregister(extra: Map<String, Any>?) {
    }
}
