/*
 * Routes each push event name to the handler registered for it, giving that handler its data
 * parsed by JsonUtil.getMap; events with no handler are only logged.
 */
package com.weldalin.mogu.mvp.model.kit.push

import com.elvishew.xlog.XLog
import com.weldalin.mogu.data.type.PushEvent
import com.weldalin.mogu.tool.util.JsonUtil

class PushEventReceiver {

    private val mHandlers: MutableMap<String, Handler> = HashMap()

    fun registerHandler(handler: Handler) {
        // Handlers are keyed by event(), so a later handler with the same name replaces the
        // earlier one.
        mHandlers[handler.event()] = handler
    }

    fun disposePushEvent(@PushEvent event: String, data: String) {
        XLog.d("disposePushEvent -> event:$event data:$data")
        mHandlers[event]?.run {
            val map = JsonUtil.getMap(data)
            handler(map)
        }
    }

    interface Handler {

        fun event(): String

        fun handler(data: Map<String, Any>)
    }
}
