/*
 * Holds the outcome of one payment attempt, built from Alipay's result map, from a WeChat
 * BaseResp, or directly from an error. result starts at 3; success sets it to 1, and fail sets it
 * to 2 and stores the message. cancel changes nothing, so a cancelled payment reads 3 with a null
 * error. payType is fixed at construction.
 */
package com.weldalin.mogu.data.doo;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.Map;

public class PayResult {
    // 1 成功, 2 失败, 3 初始状态
    private int result = 3;
    private final int payType;
    private String error;

    private PayResult(int payType) {
        this.payType = payType;
    }

    void success() {
        this.result = 1;
    }

    void fail(String error) {
        this.result = 2;
        this.error = error;
    }

    /**
     * Leaves result at 3 and error null, so a cancel looks the same as a result that was never
     * set.
     */
    void cancel() {
    }

    public int getPayType() {
        return payType;
    }

    public int getResult() {
        return result;
    }

    public String getError() {
        return error;
    }

    /**
     * 构造错误
     */
    public static PayResult withError(int payType, String error) {
        PayResult result = new PayResult(payType);
        // Sets the fields directly, with the same effect as fail(error).
        result.result = 2;
        result.error = error;
        return result;
    }

    /**
     * 支付宝得到支付结果
     */
    public static PayResult fromAlipay(Map<String,String> map) {
        // 2: 支付宝
        PayResult result = new PayResult(2);
        // A null map returns with result 3 and no error.
        if (map != null) {
            String resultStatus = map.get("resultStatus");
            // Only status 9000 counts as success; any other value fails with the status in the
            // message, and a missing status gives 支付失败(null).
            if ("9000".equals(resultStatus)) {
                result.success();
            } else {
                result.fail("支付失败(" + resultStatus + ")");
            }
        }
        return result;
    }

    /**
     * 微信支付得到支付结果
     */
    public static PayResult fromWXPay(BaseResp weixinReq) {
        // 1: 微信支付
        PayResult payResult = new PayResult(1);
        int type = weixinReq.getType();
        // A response of any other command type is rejected as unrecognized, whatever its error
        // code.
        if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (weixinReq.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    payResult.success();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    payResult.cancel();
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    // Falls back to a fixed message when the response has no errStr.
                    payResult.fail(weixinReq.errStr != null ? weixinReq.errStr : "支付错误");
                    break;
                default:
                    payResult.fail("未知错误");
            }
        } else {
            payResult.fail("无法识别支付响应");
        }
        return payResult;
    }
}
