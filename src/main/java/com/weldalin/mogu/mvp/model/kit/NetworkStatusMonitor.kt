/*
 * Keeps the current network type and forwards every change to registered NetworkStatusChangeAction
 * listeners. The type is queried once at construction. After that it is updated only by the
 * library's connected and disconnected callbacks, which store it before notifying each listener.
 * isConnected and isDisconnected therefore read the cached value rather than asking the system.
 */
package com.weldalin.mogu.mvp.model.kit

import com.blankj.utilcode.util.NetworkUtils
import com.sellarel.fdroid.utils.L
import com.weldalin.mogu.mvp.view.action.NetworkStatusChangeAction

/**
 * 网络状态监听功能
 */
class NetworkStatusMonitor {

    // 网络状态监听, 网络状态回调
    private var mNetworkStatusMonitor = HashSet<NetworkStatusChangeAction>()

    /**
     * If the first query throws, the monitor reports disconnected until a connected callback
     * arrives.
     */
    private var currentNetworkType: NetworkUtils.NetworkType = try {
        NetworkUtils.getNetworkType()
    } catch (e: Exception) {
        // 获取失败时视为无网络
        NetworkUtils.NetworkType.NETWORK_NO
    }

    init {
        NetworkUtils.registerNetworkStatusChangedListener(object : NetworkUtils.OnNetworkStatusChangedListener {
            override fun onConnected(networkType: NetworkUtils.NetworkType) {
                L.d("AppManager", "当前网络类型:${networkType.name}")
                currentNetworkType = networkType
                for (action in mNetworkStatusMonitor) {
                    action.onNetworkStatusChanged(currentNetworkType)
                }
            }

            override fun onDisconnected() {
                L.d("AppManager", "当前网络已断开")
                currentNetworkType = NetworkUtils.NetworkType.NETWORK_NO
                for (action in mNetworkStatusMonitor) {
                    action.onNetworkStatusChanged(currentNetworkType)
                }
            }
        })
    }

    fun isConnected() = currentNetworkType != NetworkUtils.NetworkType.NETWORK_NO

    fun isDisconnected() = currentNetworkType == NetworkUtils.NetworkType.NETWORK_NO

    /**
     * 注册网络状态监听
     *
     * @param action 注册监听
     * @param fetchCurrentNetworkType 第一次注册时，是否需要发出当前网络状态
     */
    fun registerNetworkStatusMonitor(action: NetworkStatusChangeAction, fetchCurrentNetworkType: Boolean = true) {
        // A HashSet keeps one entry per action, so registering twice still gives one notification
        // per change. By default, the cached type is also delivered at once.
        mNetworkStatusMonitor.add(action)
        if (fetchCurrentNetworkType) {
            action.onNetworkStatusChanged(currentNetworkType)
        }
    }

    /**
     * 取消注册网络状态监听
     */
    fun unregisterNetworkStatusMonitor(action: NetworkStatusChangeAction) {
        mNetworkStatusMonitor.remove(action)
    }
}
