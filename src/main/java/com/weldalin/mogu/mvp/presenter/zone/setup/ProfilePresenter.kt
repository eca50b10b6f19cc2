/*
 * Keeps the profile screen in step with profile edits. On init it subscribes to profile-change
 * events and refreshes the view on each one. change sends one field to the server, then writes the
 * same field into the local profile before the result is handed to the main thread. The event
 * subscription is bound to the activity's DESTROY event, so it lasts until then.
 */
package com.weldalin.mogu.mvp.presenter.zone.setup

import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish0
import com.sellarel.fdroid.mvp.model.api.bean.Optional
import com.sellarel.fdroid.utils.RxBus
import com.weldalin.mogu.data.event.EventSelfProfileChange
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.android.schedulers.AndroidSchedulers

class ProfilePresenter : ProfileContract.Presenter() {
    override fun onInit(initAsync: Boolean): Any? {
        // 数据更改事件
        object : RxBus.BindEvent<EventSelfProfileChange>(EventSelfProfileChange::class.java,
                getLifecycle(ActivityEvent.DESTROY), AndroidSchedulers.mainThread()) {
            override fun accept(t: EventSelfProfileChange) {
                if (isActive) {
                    mView.refresh()
                }
            }
        }.subscribe()
        return null;
    }

    override fun change(target: String, value: Any) {
        lifecycle(Api.app().editProfile(target, value))
                .doOnNext {
                    // 修改本地数据
                    Master.changeProfile({
                        // The value is cast according to the field name, so gender and age must be
                        // Int and nickname and signature must be String, or the cast throws inside
                        // doOnNext and the stream ends with an error. Any other target name is
                        // sent to the server but changes nothing locally.
                        when (target) {
                            "gender" -> it.gender = value as Int
                            "age" -> it.age = value as Int
                            "nickname" -> it.nickname = value as String
                            "signature" -> it.signature = value as String
                        }
                    })
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Api.get().subscriber(object : ApiFinish0<Optional<Void>>() {
                    override fun start() {
                        showDialog()
                    }

                    override fun fail(error: Throwable, info: String) {
                        if (isActive) {
                            mView.fail(error, info)
                        }
                    }

                    override fun stop() {
                        hideDialog();
                    }
                }));
    }
}
