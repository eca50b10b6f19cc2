package com.weldalin.mogu.tool.util;

import android.app.Activity;

import com.weldalin.mogu.data.doo.PayResult;
import com.weldalin.mogu.data.dto.OrderPayDto;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands an order to a payment app. No payment service is reachable in this build, so every
 * payment answers unpaid: WeChat Pay with an error message, Alipay with a failed result.
 */
public class PayUtils {

    /** Starts WeChat Pay; returns null once started, otherwise why it could not start. */
    public static String payWXPay(Activity activity, OrderPayDto dto) {
        return "微信支付不可用，订单未支付";
    }

    /** Runs Alipay and returns its result; here always unpaid (Alipay status 4000). */
    public static PayResult payAlipay(Activity activity, OrderPayDto dto) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        return PayResult.fromAlipay(result);
    }
}
