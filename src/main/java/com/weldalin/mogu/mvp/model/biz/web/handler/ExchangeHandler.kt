/*
 * Handles the page's exchange call. It reads the item fields from the script parameters, builds an
 * ExchangeData and shows an ExchangeDialog over the WebActivity. Because the handler is
 * asynchronous, the immediate true only acknowledges the call. The real outcome reaches the page
 * later through webInterface.callResult under the same method name, carrying mode, goodsId, the
 * dialog's result and the error from its dto.
 */
package com.weldalin.mogu.mvp.model.biz.web.handler

import android.webkit.WebView
import com.weldalin.mogu.data.vo.ExchangeData
import com.weldalin.mogu.mvp.model.biz.web.WebInterface
import com.weldalin.mogu.mvp.view.common.ExchangeDialog
import com.weldalin.mogu.mvp.view.common.WebActivity
import com.weldalin.mogu.tool.util.JsonUtil

/**
 * 商品兑换
 */
class ExchangeHandler : WebInterface.Handler {

    override fun method(): String {
        return "exchange"
    }

    override fun isAsync(): Boolean {
        return true
    }

    override fun handler(webInterface: WebInterface, activity: WebActivity, web: WebView, param: Map<String, Any>): Any {
        val mode = JsonUtil.getInt(param["mode"])
        // These string fields are cast directly, so a missing or non-string value throws here
        // before any dialog appears.
        val goodsId = param["goodsId"] as String
        val name = param["name"] as String
        val costIntegral = JsonUtil.getInt(param["costIntegral"])
        val usageDuration = param["usageDuration"] as String
        val count = JsonUtil.getInt(param["count"])

        ExchangeData(
                mode = mode,
                goodsId = goodsId,
                name = name,
                usageDuration = usageDuration,
                costIntegral = costIntegral,
                count = count
        ).run {
            ExchangeDialog.newInstance(this) exchange@ { result, dto ->
                val data = mapOf(
                        "mode" to mode,
                        "goodsId" to goodsId,
                        "result" to result,
                        "error" to dto.error
                )
                webInterface.callResult(method(), data)
                return@exchange true
            }.show(activity.fragmentManager())
        }
        return true
    }

}
