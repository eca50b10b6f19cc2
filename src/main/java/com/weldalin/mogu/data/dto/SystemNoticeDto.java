/*
 * One system notice with its title, content, avatar image, click route and time as a Joda
 * DateTime.
 */
package com.weldalin.mogu.data.dto;

import org.joda.time.DateTime;

public class SystemNoticeDto {
    public String id;
    /**
     * 标题
     */
    public String title;
    /**
     * 内容
     */
    public String content;
    /**
     * 头像图片
     */
    public String avatar;
    /**
     * 点击跳转地址
     */
    public String route;
    /**
     * 时间
     */
    public DateTime time;
}
