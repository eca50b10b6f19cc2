/*
 * A redeemable sensitive-word lexicon with its expiry, download link and local file state.
 */
package com.weldalin.mogu.data.dto;

import com.weldalin.mogu.data.doo.WriteFont;

public class SensitiveLexiconDto {
    /** 词库ID */
    public String id;
    /** 词库名称 */
    public String name;
    /** 使用时长 */
    public String usageDuration;
    /** 使用时间单位 */
    public int usageLimit;
    /** 兑换所需墨豆值 */
    public int costIntegral;
    /** 到期时间戳 */
    public long expireAt;
    /** 更新时间戳 */
    public long updateAt;
    /** 下载地址 */
    public String download;
    /** 本地文件地址，非接口返回 */
    public String filepath;
    /** 是否已选择 */
    public boolean isSelect;

    /**
     * Counts as downloaded once a local path is recorded; the file itself is not checked.
     */
    public boolean isDownload() {
        return filepath != null;
    }

    /** 判断是否未过期 */
    public boolean isUnExpired() {
        return expireAt > 0 && System.currentTimeMillis() - expireAt < 0;
    }

    /**
     * Removes the local file through WriteFont using the lexicon's name, clears filepath so
     * isDownload turns false, and returns this for chaining.
     */
    public SensitiveLexiconDto delete() {
        WriteFont.INSTANCE.deleteFontFile(this.name);
        filepath = null;
        return this;
    }
}
