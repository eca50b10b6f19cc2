/*
 * Bridges the page's showContactUsDialog call to the native contact screen. It runs synchronously,
 * opens ContactUsActivity from the hosting WebActivity and returns true at once.
 */
package com.weldalin.mogu.mvp.model.biz.web.handler

import android.webkit.WebView
import com.weldalin.mogu.mvp.model.biz.web.WebInterface
import com.weldalin.mogu.mvp.view.common.ContactUsActivity
import com.weldalin.mogu.mvp.view.common.WebActivity

/**
 * 打开联系我们页面
 */
class ContactUsHandler : WebInterface.Handler {

    override fun method(): String {
        return "showContactUsDialog"
    }

    override fun isAsync(): Boolean {
        return false
    }

    override fun handler(webInterface: WebInterface, activity: WebActivity, web: WebView, param: Map<String, Any>): Any {
        ContactUsActivity.start(activity)
        return true
    }

}
