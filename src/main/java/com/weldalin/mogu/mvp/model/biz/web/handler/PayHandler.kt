/*
 * Handles the page's pay call by reading payType and goodsId, starting an AppPay flow on the
 * WebActivity and returning true at once as an acknowledgement.
 */
package com.weldalin.mogu.mvp.model.biz.web.handler

import android.webkit.WebView
import com.weldalin.mogu.data.doo.AppPay
import com.weldalin.mogu.mvp.model.biz.web.WebInterface
import com.weldalin.mogu.mvp.view.common.WebActivity
import com.weldalin.mogu.tool.util.JsonUtil

/**
 * APP 支付
 */
class PayHandler : WebInterface.Handler {

    override fun method(): String {
        return "pay"
    }

    override fun isAsync(): Boolean {
        return true
    }

    override fun handler(webInterface: WebInterface, activity: WebActivity, web: WebView, param: Map<String, Any>): Any {
        val payType = JsonUtil.getInt(param["payType"])
        val goodsId = param["goodsId"] as String
        AppPay(activity) {
            // When the payment flow reports back, the page receives goodsId with the result and
            // error under the pay method name, so it can match the reply to its request.
            val data = mapOf("goodsId" to goodsId, "result" to it.result, "error" to it.error)
            webInterface.callResult(method(), data)
        }.pay(payType, goodsId)
        return true
    }

}
