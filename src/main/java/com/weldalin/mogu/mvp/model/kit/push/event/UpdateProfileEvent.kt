/*
 * On an UpdateProfile event, refreshes the profile through Master.refreshProfile and ignores the
 * event's data.
 */
package com.weldalin.mogu.mvp.model.kit.push.event

import com.elvishew.xlog.XLog
import com.sellarel.fdroid.utils.T
import com.weldalin.mogu.config.AppMain
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.AppManager
import com.weldalin.mogu.mvp.model.kit.push.PushEventReceiver

class UpdateProfileEvent : PushEventReceiver.Handler {

    override fun event() = "UpdateProfile"

    override fun handler(data: Map<String, Any>) {
        // Only when AppManager.isDev() is true does a short toast appear first.
        if (AppManager.isDev()) {
            T.showS(AppMain.app, "事件:更新个人资料")
        }
        // Logs the thread the push callback arrived on.
        XLog.d("更新个人资料 thread:${Thread.currentThread()}")
        Master.refreshProfile()
    }
}
