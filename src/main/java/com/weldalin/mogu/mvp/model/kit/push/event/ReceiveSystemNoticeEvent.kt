/*
 * On a ReceiveSystemNotice event, records the notice through NoticeCounter.receiveSystemNotice
 * without reading the event's data.
 */
package com.weldalin.mogu.mvp.model.kit.push.event

import com.elvishew.xlog.XLog
import com.weldalin.mogu.data.doo.NoticeCounter
import com.weldalin.mogu.mvp.model.kit.push.PushEventReceiver

class ReceiveSystemNoticeEvent :PushEventReceiver.Handler {

    override fun event() = "ReceiveSystemNotice"

    override fun handler(data: Map<String, Any>) {
        XLog.d("收到系统通知")
        NoticeCounter.receiveSystemNotice()
    }
}
