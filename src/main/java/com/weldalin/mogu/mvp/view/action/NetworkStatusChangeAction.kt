package com.weldalin.mogu.mvp.view.action

import com.blankj.utilcode.util.NetworkUtils

/**
 * 网络状态改变
 */
interface NetworkStatusChangeAction {
    /**
     * 网络变化回调
     * @param networkType  网络类型：WIFI TG 等
     */
    fun onNetworkStatusChanged(networkType: NetworkUtils.NetworkType)
}
