/*
 * Connects the MobPush SDK to the app's push event handlers. init() registers this object as the
 * SDK receiver. Custom and notification messages both pass their extras map to onReceiveMessage,
 * which feeds each event/data pair to a lazily built PushEventReceiver holding six handlers.
 * onUserStatus ties the push alias to login state, and the tag methods pass straight through to
 * the SDK. Alias and tag callbacks and notification opens are only logged.
 */
package com.weldalin.mogu.mvp.model.kit.push

import android.content.Context
import com.elvishew.xlog.XLog
import com.mob.pushsdk.MobPush
import com.mob.pushsdk.MobPushCustomMessage
import com.mob.pushsdk.MobPushNotifyMessage
import com.mob.pushsdk.MobPushReceiver
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.push.event.ConfigChangeEvent
import com.weldalin.mogu.mvp.model.kit.push.event.KickedOfflineEvent
import com.weldalin.mogu.mvp.model.kit.push.event.ModouChangeEvent
import com.weldalin.mogu.mvp.model.kit.push.event.ReceiveSystemNoticeEvent
import com.weldalin.mogu.mvp.model.kit.push.event.UpdateProfileEvent
import com.weldalin.mogu.mvp.model.kit.push.event.VipStatusChangeEvent

object PushManager: MobPushReceiver {

    /**
     * Built on the first message, so every handler is registered before the first dispatch; order
     * does not matter because lookup is by name.
     */
    private val mPushEventReceiver: PushEventReceiver by lazy {
        PushEventReceiver().apply {
            registerHandler(UpdateProfileEvent())
            registerHandler(KickedOfflineEvent())
            registerHandler(VipStatusChangeEvent())
            registerHandler(ModouChangeEvent())
            registerHandler(ConfigChangeEvent())
            registerHandler(ReceiveSystemNoticeEvent())
        }
    }

    fun init() {
        MobPush.addPushReceiver(this)
    }

    fun onUserStatus(isLogin: Boolean) {
        if (isLogin) {
            // On login the alias becomes the deviceId of Master.self(); on logout it is removed.
            MobPush.setAlias(Master.self().deviceId)
        } else {
            MobPush.deleteAlias()
        }
    }

    fun addTags(vararg tags: String) {
        MobPush.addTags(*tags)
    }

    fun deleteTags(vararg tags: String) {
        MobPush.deleteTags(*tags)
    }

    override fun onCustomMessageReceive(context: Context, message: MobPushCustomMessage) {
        XLog.d("onCustomMessageReceive -> message:$message")
        onReceiveMessage(message.extrasMap)
    }

    override fun onNotifyMessageReceive(context: Context, message: MobPushNotifyMessage) {
        XLog.d("onNotifyMessageReceive -> message:$message")
        onReceiveMessage(message.extrasMap)
    }

    // 依次读取 event/data、event2/data2、event3/data3 …… 直到缺少对应的 event 键
    private fun onReceiveMessage(map: HashMap<String, String>) {
        XLog.d("onReceiveMessage -> extras:$map")
        var event = "event"
        var data = "data"
        var postfix = 1
        while (map.containsKey(event)) {
            val eventString = map[event] ?: break
            val dataString = map[data] ?: ""
            mPushEventReceiver.disposePushEvent(eventString, dataString)
            // Example: extras holding event, data, event2 and event3 dispatch three events, with
            // event3 getting empty data, and the loop stops at the missing event4. If event2 were
            // absent, the loop would end there and event3 would be skipped.
            event = "event${++postfix}"
            data = "data${postfix}"
        }
    }

    override fun onNotifyMessageOpenedReceive(context: Context, message: MobPushNotifyMessage) {
        XLog.d("onNotifyMessageOpenedReceive -> message:$message")
    }

    override fun onAliasCallback(context: Context, alias: String, operation: Int, errorCode: Int) {
        XLog.d("onAliasCallback -> alias:$alias operation:$operation errorCode:$errorCode")
    }

    override fun onTagsCallback(context: Context, tags: Array<out String>, operation: Int, errorCode: Int) {
        XLog.d("onTagsCallback -> alias:$tags operation:$operation errorCode:$errorCode")
    }
}
