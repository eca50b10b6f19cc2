/*
 * Refreshes AppConfig on a ConfigChange event whose platform contains "android", in any letter
 * case.
 */
package com.weldalin.mogu.mvp.model.kit.push.event

import com.elvishew.xlog.XLog
import com.weldalin.mogu.data.doo.AppConfig
import com.weldalin.mogu.mvp.model.kit.push.PushEventReceiver

class ConfigChangeEvent: PushEventReceiver.Handler {

    override fun event() = "ConfigChange"

    override fun handler(data: Map<String, Any>) {
        XLog.d("应用配置改变")
        // Needs a String platform value; a missing or non-string value makes the cast throw.
        if ((data["platform"] as String).contains("android", true)) {
            AppConfig.refreshConfig()
        }
    }
}
