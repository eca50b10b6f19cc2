/*
 * On a ModouChange event, refreshes the profile through Master.refreshProfile; the event's data is
 * not read.
 */
package com.weldalin.mogu.mvp.model.kit.push.event

import com.elvishew.xlog.XLog
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.push.PushEventReceiver

class ModouChangeEvent : PushEventReceiver.Handler {

    override fun event() = "ModouChange"

    override fun handler(data: Map<String, Any>) {
        XLog.d("墨豆数量改变")
        Master.refreshProfile()
    }
}
