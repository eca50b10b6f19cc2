/*
 * On a VipStatusChange event, refreshes the profile through Master.refreshProfile; like the
 * ModouChange and UpdateProfile handlers, it ignores the event's data.
 */
package com.weldalin.mogu.mvp.model.kit.push.event

import com.elvishew.xlog.XLog
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.push.PushEventReceiver

class VipStatusChangeEvent : PushEventReceiver.Handler {

    override fun event() = "VipStatusChange"

    override fun handler(data: Map<String, Any>) {
        XLog.d("会员状态改变")
        Master.refreshProfile()
    }
}
