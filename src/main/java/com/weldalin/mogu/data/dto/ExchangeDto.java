/*
 * A redemption code and the timestamp at which it expires.
 */
package com.weldalin.mogu.data.dto;

public class ExchangeDto {
    /**
     * 兑换码
     */
    public String id;
    /**
     * 到期时间
     */
    public Long expireAt;
}
