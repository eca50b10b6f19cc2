/*
 * Share link for a chapter, with its VIP flag and sharing condition.
 */
package com.weldalin.mogu.data.dto;

public class ChapterLinkDto {
    /**
     * 分享链接地址
     */
    public String link;
    /**
     * 是否需要VIP权限
     */
    public Integer vip;
    /**
     * 分享条件
     */
    public Integer limit;
}
