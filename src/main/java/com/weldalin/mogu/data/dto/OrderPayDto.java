/*
 * Order placement response with the order number, goods id and order string, plus the fields
 * needed only for WeChat payment.
 */
package com.weldalin.mogu.data.dto;

/**
 * 下单接口返回数据
 */
public class OrderPayDto {
    /**
     * 订单号
     */
    public String orderNo;
    public String goodsId;
    public String orderString;

    /**
     * 以下仅微信支付需要
     */
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;
}
