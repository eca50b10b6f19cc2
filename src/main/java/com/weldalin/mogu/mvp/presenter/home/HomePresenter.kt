/*
 * Subscribes the home view to three bus events during init: self status change, self profile
 * change and token invalidation. Each subscription is delivered on the main thread and bound to
 * the activity's DESTROY lifecycle event. Each handler forwards to its matching view callback only
 * while the presenter is active.
 */
package com.weldalin.mogu.mvp.presenter.home

import com.elvishew.xlog.XLog
import com.sellarel.fdroid.utils.RxBus
import com.weldalin.mogu.data.event.EventSelfProfileChange
import com.weldalin.mogu.data.event.EventSelfStatusChange
import com.weldalin.mogu.data.event.EventTokenInvalid
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.android.schedulers.AndroidSchedulers

class HomePresenter: HomeContract.Presenter() {

    override fun onInit(initAsync: Boolean): Any? {
        object : RxBus.BindEvent<EventSelfStatusChange>(EventSelfStatusChange::class.java, getLifecycle(ActivityEvent.DESTROY), AndroidSchedulers.mainThread()) {
            override fun accept(t: EventSelfStatusChange) {
                // Checked per event because events can still arrive after the presenter has
                // stopped being active.
                if (isActive) {
                    mView.onSelfStatusChange()
                }
            }

            /**
             * Only this status subscription overrides onError; it logs the throwable and returns
             * true.
             */
            override fun onError(throwable: Throwable): Boolean {
                XLog.e(throwable)
                return true
            }
        }.subscribe()

        object : RxBus.BindEvent<EventSelfProfileChange>(EventSelfProfileChange::class.java, getLifecycle(ActivityEvent.DESTROY), AndroidSchedulers.mainThread()) {
            override fun accept(t: EventSelfProfileChange) {
                if (isActive) {
                    mView.onSelfProfileChange()
                }
            }
        }.subscribe()

        object : RxBus.BindEvent<EventTokenInvalid>(EventTokenInvalid::class.java, getLifecycle(ActivityEvent.DESTROY), AndroidSchedulers.mainThread()) {
            override fun accept(t: EventTokenInvalid) {
                if (isActive) {
                    mView.onSelfTokenInvalid()
                }
            }
        }.subscribe()
        // Init yields no result.
        return null
    }

    /**
     * Always false for this presenter.
     */
    override fun dialogCancelWithFinishActivity(): Boolean {
        return false
    }

}
