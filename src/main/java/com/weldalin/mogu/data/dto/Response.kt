/*
 * Holds a server reply for FDResponse. isSuccess compares code with ResponseCode.SUCCESS. getData
 * may return null, while optData and optExtra throw when their value is absent.
 */
package com.weldalin.mogu.data.dto

import com.sellarel.fdroid.mvp.model.api.bean.FDResponse
import com.weldalin.mogu.data.type.ResponseCode

class Response<T> : FDResponse<T> {
    private var code = 0
    private var data: T? = null
    var extra: Map<String, Any>? = null
        private set
    /**
     * getInfo and toString always report this fixed text.
     */
    private val message = "无响应"
    override fun isSuccess(): Boolean {
        return code == ResponseCode.SUCCESS
    }

    override fun getCode(): Int {
        return code
    }

    override fun getInfo(): String {
        return message
    }

    override fun getData(): T? {
        return data
    }

    fun optData(): T {
        return data!!
    }

    fun optExtra(): Map<String, Any> {
        return extra!!
    }

    override fun toString(): String {
        return "状态:$code"+ " 描述:" + message
    }
}
