/*
 * A redeemable writing background with its usage period, cost, download link, image and expiry.
 */
package com.weldalin.mogu.data.dto;

public class WriteBackgroundDto {
    public String id;
    /**
     * 名称
     */
    public String name;
    /**
     * 使用时长
     */
    public String usageDuration;
    /**
     * 使用时间单位
     */
    public Integer usageLimit;
    /**
     * 兑换所需积分
     */
    public Integer costIntegral;
    /**
     * 下载地址
     */
    public String download;
    /**
     * 到期时间戳
     */
    public Long expireAt;

    public String image;

    /**
     * True only when expireAt is positive and still later than the current time in milliseconds.
     */
    public boolean isUnExpired() {
        return expireAt > 0 && System.currentTimeMillis() - expireAt < 0;
    }
}
