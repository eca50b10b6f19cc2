/*
 * Acknowledges the page's integralBuy call with true and does nothing else. It is marked
 * asynchronous, yet no later callResult is sent for it.
 */
package com.weldalin.mogu.mvp.model.biz.web.handler

import android.webkit.WebView
import com.weldalin.mogu.mvp.model.biz.web.WebInterface
import com.weldalin.mogu.mvp.view.common.WebActivity

/**
 * 积分购买（不做任何处理）
 */
class IntegralBuyHandler : WebInterface.Handler {

    override fun method(): String {
        return "integralBuy"
    }

    override fun isAsync(): Boolean {
        return true
    }

    override fun handler(webInterface: WebInterface, activity: WebActivity, web: WebView, param: Map<String, Any>): Any {
        return true
    }

}
