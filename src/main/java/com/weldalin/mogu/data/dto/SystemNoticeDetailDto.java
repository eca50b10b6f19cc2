/*
 * Full detail text for one system notice.
 */
package com.weldalin.mogu.data.dto;

public class SystemNoticeDetailDto {
    /**
     * 详情内容
     */
    public String detail;
}
