/*
 * Gathers precondition checks for API calls (a network connection and a valid token) and sorts
 * failures into device-side or not. check returns the result as a boolean, and checkThrow raises
 * ApiCallException with a localized message. isDeviceNetworkException treats those thrown
 * exceptions as device-side too.
 */
package com.weldalin.mogu.tool.util;

import com.sellarel.fdroid.exception.ApiCallException;
import com.sellarel.fdroid.exception.ApiException;
import com.sellarel.fdroid.mvp.FDCore;
import com.weldalin.mogu.R;
import com.weldalin.mogu.mvp.model.db.manage.reality.Master;
import com.weldalin.mogu.mvp.model.kit.AppManager;

import java.net.SocketTimeoutException;

import retrofit2.HttpException;

// 较为通用的一些检查方法
public class ApiTools {

    /**
     * 条件检查, true-满足, false-不满足
     */
    public static boolean check() {
        return AppManager.getNetworkStatusMonitor().isConnected() && Master.self().tokenValid();
    }

    /**
     * The network is checked before the token, so when both fail the message is the network one.
     */
    public static void checkThrow() throws ApiCallException {
        if (AppManager.getNetworkStatusMonitor().isDisconnected()) {
            throw new ApiCallException(FDCore.getApplication().getString(R.string.network_unavailable), null);
        }
        if (Master.self().tokenInvalid()) {
            throw new ApiCallException(FDCore.getApplication().getString(R.string.token_invalid), null);
        }
    }

    /**
     * 是否异常为设备原因
     */
    public static boolean isDeviceNetworkException(Throwable t) {
        if (t instanceof HttpException) {
            HttpException ex = (HttpException) t;
            // HTTP status codes of 400 and below count as device-side; for example 404 or 500 do
            // not.
            return ex.code() <= 400;
        }
        if (t instanceof ApiException) {
            ApiException ex = (ApiException) t;
            return ex.getCode() <= 0;
        }
        if (t instanceof SocketTimeoutException) {
            // 请求超时
            return true;
        }
        if (t instanceof ApiCallException) {
            // checkThrow() 主动抛出的
            return true;
        }
        return false;
    }
}
