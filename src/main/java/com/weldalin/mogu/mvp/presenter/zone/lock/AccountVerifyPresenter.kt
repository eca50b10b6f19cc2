/*
 * Verifies the account, then clears the lock password first on the server and then in the local
 * profile before telling the view. The steps run in sequence, so a failed verification skips both
 * edits. A progress dialog is shown in start and hidden in stop around the request.
 */
package com.weldalin.mogu.mvp.presenter.zone.lock

import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish2
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import io.reactivex.android.schedulers.AndroidSchedulers

class AccountVerifyPresenter : AccountVerifyContract.Presenter() {
    override fun verifyAccount(phone: String, password: String) {
        lifecycle(Api.app().verifyAccount(phone, password))
                .flatMap {
                    // Verified account: clear the lock password on the server
                    Api.app().editProfile("passwordLock", "")
                }
                .doOnNext {
                    // The local profile is cleared only after the server edit emits, so it never
                    // runs ahead of the server.
                    Master.changeProfile({
                        it.passwordLock = ""
                    })
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Api.get().subscriber(object : ApiFinish2<Any>() {
                    override fun start() {
                        showDialog()
                    }

                    // The emitted value is ignored; only reaching success matters.
                    override fun success(vo: Any) {
                        if (isActive) {
                            mView.cbVerifyAccount()
                        }
                    }

                    override fun fail(error: Throwable, info: String) {
                        if (isActive)
                            mView.fail(error, info)
                    }

                    override fun stop() {
                        hideDialog()
                    }
                }))
    }
}
