/*
 * Bridges a WebView page and native code. The page calls JsInterface.call with a method name and a
 * JSON string. The JSON is parsed into a map and passed to the built-in methods in callWithWeb,
 * and to the handlers in mHandlers when that throws. Each call returns a JSON Result
 * synchronously. Dialog choices arrive later through callResult, and native code can call the
 * page's own call function through callJS.
 */
package com.weldalin.mogu.mvp.model.biz.web

import android.graphics.Color
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import com.elvishew.xlog.XLog
import com.sellarel.fdroid.utils.L
import com.weldalin.mogu.config.Const
import com.weldalin.mogu.config.NoProguard
import com.weldalin.mogu.data.dto.ProfileDto
import com.weldalin.mogu.mvp.model.biz.route.RouteLink
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.AppManager
import com.weldalin.mogu.mvp.model.kit.GsonKit
import com.weldalin.mogu.mvp.view.common.WebActivity
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.mvp.view.dialog.PromptDialog
import com.weldalin.mogu.tool.util.Devices
import com.weldalin.mogu.tool.util.JsonUtil
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Values
import java.util.HashMap

/**
 * 处理jsBridge接口
 */
class WebInterface(var activity: WebActivity) {
    companion object {
        /**
         * js代码中window.XXXX 对应对上面对象名字
         */
        const val NAME = "mogu"
    }

    // 必须要有一个对象提供给js代码使用, js代码window.NAME.method()
    val javascriptInterface = JsInterface()
    /**
     * Keyed by each handler's method(). Only consulted after callWithWeb has thrown for a name.
     */
    private val mHandlers = HashMap<String, Handler>()

    inner class JsInterface {
        /**
         * @param method 调用的原生方法
         * @param paramJson json格式的参数
         * @return {"method":"","result":""}
         */
        @JavascriptInterface
        fun call(method: String, paramJson: String): String {
            XLog.d("method:$method paramJson:$paramJson")
            // An empty method or parameter string returns a Result with a null result and runs
            // nothing, so even argument-free methods need a non-empty JSON string.
            if (Values.isEmpty(method) || Values.isEmpty(paramJson)) {
                return Result(method).toString()
            }
            // This map is what every built-in branch and registered handler reads its keys from.
            val param = JsonUtil.getMap(paramJson)
            val data = resolveMethod(method, param)
            return Result(method, data).toString()
        }
    }

    private fun getWeb(): WebView = activity.getWebView()

    // 注册自定义
    fun registerHandler(handler: Handler) {
        // A later handler with the same method() replaces the earlier one. Built-in names in
        // callWithWeb take precedence, because this map is only used when callWithWeb throws.
        this.mHandlers[handler.method()] = handler
    }

    fun unregisterHandler(handler: Handler) {
        // Removal is by name, so it also drops a different handler that was registered later under
        // the same name.
        mHandlers.remove(handler.method())
    }

    fun callJS(method: String, params: Map<String, Any> = mapOf(), callback: ValueCallback<String>? = null) {
        // 转义后放入js单引号字符串中
        val param = GsonKit.getGson().toJson(params).replace("\\", "\\\\").replace("'", "\\'")
        // The page must define a global call(method, paramString) that receives the JSON as a
        // string.
        val js = "javascript:call('$method','$param')"
        // WebView calls belong on the UI thread, so callJS must be called from it. callResult
        // posts itself instead.
        getWeb().evaluateJavascript(js, callback)
    }

    /**
     * 调用js函数 - callResult
     */
    fun callResult(method: String, result: Any) {
        // The Result JSON is inserted as an object literal, e.g.
        // callResult({"method":"showConfirm","result":{"clickBtnRight":true}}).
        val res = "javascript:callResult(" + Result(method, result) + ")"
        L.d("nodawang", "callResult:$res")
        activity.runOnUiThread {
            getWeb().evaluateJavascript(res, null)
        }
    }

    private fun resolveMethod(method: String, param: Map<String, Any>): Any? {
        // Any exception from callWithWeb, including a missing key or a failed cast inside a
        // built-in branch, sends the call on to the registered handlers.
        return try {
            callWithWeb(method, param)
        } catch (e: Exception) {
            // 该方法不是通用方法
            this.dispatchMethod(method, param)
        }
    }

    /**
     * 调用通用方法
     */
    @Throws(Exception::class)
    private fun callWithWeb(method: String, params: Map<String, Any>): Any? {
        // Casts such as params["info"] as String throw when a key is missing. Unknown names throw
        // on purpose so that resolveMethod falls back to dispatchMethod.
        return when (method) {
            "showError" -> activity.showError(params["info"] as String)
            "showSuccess" -> activity.showSuccess(params["info"] as String)
            "finish" -> activity.close()
            "route" -> RouteLink.open(activity, params["link"] as String)
            "setTitleBar" -> activity.runOnUiThread { activity.setTitleBar(params) }
            "getDeviceInfo" -> this.getDeviceInfo()
            "showPrompt" -> this.showPrompt(params)
            "showConfirm" -> this.showConfirm(params)
            "getUserInfo" -> this.getUserInfo()
            "newPage" -> WebActivity.start(activity, params["url"] as String)
            else -> throw Exception()
        }
    }

    /**
     * Returns before the user acts. The button press is reported later through callResult with
     * clickBtn true, and the onPrompt text is not included. cancelable must be a JSON boolean.
     */
    private fun showPrompt(params: Map<String, Any>) {
        val title = params["title"] as String
        val content = params["content"] as String
        val btn = params["btn"] as String
        val cancelable = params["cancelable"] as Boolean
        PromptDialog.newInstance(title, content, btn, cancelable)
            .setCallback(object : PromptDialog.Callback {
                override fun onPrompt(text: String) {
                    callResult("showPrompt", mapOf("clickBtn" to true))
                }
            })
            .show(activity.supportFragmentManager)
    }

    private fun showConfirm(params: Map<String, Any>) {
        val title = params["title"] as String
        val content = params["content"] as String
        val btnLeft = params["btnLeft"] as String
        val btnRight = params["btnRight"] as String
        // Color.parseColor needs a string such as "#FF0000"; anything else throws and sends the
        // call to dispatchMethod.
        val btnRightColor = Color.parseColor(params["btnRightColor"] as String)
        val cancelable = params["cancelable"] as Boolean
        ConfirmDialog.newInstance(title, content, btnLeft, btnRight, btnRightColor, cancelable)
            .setCallback(object : ConfirmDialog.Callback {
                override fun onConfirm(text: String, isRight: Boolean) {
                    // isRight is passed through, so false means the left button was pressed.
                    callResult("showConfirm", mapOf("clickBtnRight" to isRight))
                }
            })
            .show(activity.supportFragmentManager)
    }

    /**
     * 调用自定义方法
     */
    private fun dispatchMethod(method: String, params: Map<String, Any>): Any? {
        // With no handler for the name, the page receives null as the result.
        return if (mHandlers.containsKey(method)) {
            mHandlers[method]!!.handler(this, activity, getWeb(), params)
        } else {
            null
        }
    }

    /**
     * 获取设备信息
     */
    private fun getDeviceInfo(): Any {
        val map = HashMap<String, Any>()
        map["clientType"] = "android"
        map["clientDevice"] = Devices.getDeviceModel()
        map["appChannel"] = Const.getChannel()
        map["appVersion"] = "0.0.7"
        map["deviceSystem"] = Const.getDeviceSystem()
        map["deviceGuid"] = Const.getDeviceGuid()
        map["screenWidth"] = SizeKit.width
        map["screenHeight"] = SizeKit.height
        // The status bar height is converted with px2dp, while SizeKit width and height are
        // returned as stored.
        map["statusBarHeight"] = SizeKit.px2dp(SizeKit.getStatusBarHeight())
        map["titleBarHeight"] = 44
        map["serverHost"] = AppManager.getHost()
        return map
    }

    private fun getUserInfo(): Any {
        // Read from Master.self() at each call, so the page always gets the current profile.
        return ProfileDto.from(Master.self())
    }

    /**
     * @param method 方法名称
     * @param result any
     */
    class Result(
        val method: String,
        val result: Any? = null
    ) : NoProguard {
        override fun toString(): String {
            // Both fields are serialised, giving the {"method":...,"result":...} shape the page
            // receives.
            return GsonKit.getGson().toJson(this)
        }
    }

    /**
     * js即可异步调用，也可同步调用
     */
    interface Handler {
        fun method(): String
        fun isAsync(): Boolean
        /**
         * The bridge, activity and WebView are passed in so a handler can reply later through
         * callResult. Its return value becomes the synchronous result.
         */
        fun handler(webInterface: WebInterface, activity: WebActivity, web: WebView, param: Map<String, Any>): Any?
    }
}
