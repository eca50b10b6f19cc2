/*
 * Sets or clears the lock password by editing the profile on the server, then copying the value
 * into the local profile. Open and close share one routine, and an empty string means no lock. A
 * dialog is shown for the request, and the view's enter is called on success.
 */
package com.weldalin.mogu.mvp.presenter.zone.lock

import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish0
import com.sellarel.fdroid.mvp.model.api.bean.Optional
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import io.reactivex.android.schedulers.AndroidSchedulers

class LockPresenter : LockContract.Presenter() {
    override fun open(lockPassword: String) {
        updateLockPassword(lockPassword)
    }

    override fun close() {
        updateLockPassword("")
    }

    /**
     * The local profile and cache change only after the server edit emits, so a failed request
     * leaves them as they were.
     */
    private fun updateLockPassword(passwordLock: String) {
        lifecycle(Api.app().editProfile("passwordLock", passwordLock))
                .doOnNext {
                    // Runs before observeOn, so this happens on the thread the request emits on,
                    // not the main thread.
                    Master.changeProfile({
                        it.passwordLock = passwordLock
                    })
                    // Lock removed: fingerprint unlock is switched off too
                    if (passwordLock == "") {
                        AppCache.putBoolean("enable_lock_fingerprint", false)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Api.get().subscriber(object : ApiFinish0<Optional<Void>>() {
                    override fun start() {
                        showDialog()
                    }

                    override fun success(data: Optional<Void>?) {
                        if (isActive) {
                            mView.enter()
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
