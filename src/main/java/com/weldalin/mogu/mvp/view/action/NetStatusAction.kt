/*
 * Implementers receive a NetworkUtils.NetworkType through onNetStatusChange, which returns
 * nothing.
 */
package com.weldalin.mogu.mvp.view.action

import com.blankj.utilcode.util.NetworkUtils

/**
 * 网络状态改变
 */
interface NetStatusAction {

    fun onNetStatusChange(networkType: NetworkUtils.NetworkType)
}
