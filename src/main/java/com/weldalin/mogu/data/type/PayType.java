package com.weldalin.mogu.data.type;

/**
 * 支付类型 1=微信支付 2=支付宝支付
 */
public @interface PayType {
    /** 微信 **/
    int WXPAY = 1;
    /** 支付宝 **/
    int ALIPAY = 2;
}
