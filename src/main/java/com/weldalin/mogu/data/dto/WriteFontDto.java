/*
 * A redeemable writing font with its expiry, download link, local file path, preview image and
 * icon settings.
 */
package com.weldalin.mogu.data.dto;

import com.weldalin.mogu.data.doo.WriteFont;

/**
 * 码字字体
 */
public class WriteFontDto {
    /** 字体ID */
    public String id;
    /** 字体名称 */
    public String name;
    /** 使用时长 */
    public String usageDuration;
    /** 使用时间单位 */
    public Integer usageLimit;
    /** 兑换所需墨豆值 */
    public Integer costIntegral;
    /** 到期时间戳 */
    public Long expireAt;
    /** 字体下载地址 */
    public String download;
    /** 字体文件地址，非接口返回 */
    public String filepath;
    /** 字体样式图片地址 */
    public String image;
    /** 图标配置参数 */
    public String icon;

    /** 判断字体是否本地存在 */
    public boolean isDownload() {
        return filepath != null;
    }

    /** 判断是否未过期 */
    public boolean isUnExpired() {
        // Compares the expiry with the current time in milliseconds; an expiry of 0 or less counts
        // as expired.
        return expireAt > 0 && System.currentTimeMillis() - expireAt < 0;
    }

    /**
     * Deletes the font file by name through WriteFont, clears filepath so isDownload reports
     * false, and returns this.
     */
    public WriteFontDto delete() {
        WriteFont.INSTANCE.deleteFontFile(this.name);
        filepath = null;
        return this;
    }
}
