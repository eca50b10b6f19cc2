/*
 * Handles KickedOffline events by logging out through UserUtil.logout, without reading the event's
 * data.
 */
package com.weldalin.mogu.mvp.model.kit.push.event

import com.elvishew.xlog.XLog
import com.weldalin.mogu.mvp.model.kit.push.PushEventReceiver
import com.weldalin.mogu.tool.util.UserUtil

class KickedOfflineEvent : PushEventReceiver.Handler {

    override fun event() = "KickedOffline"

    override fun handler(data: Map<String, Any>) {
        XLog.d("设备强制下线")
        UserUtil.logout()
    }
}
