package com.weldalin.mogu.data.dto;

/**
 * One saved version of a chapter: its version id, content and creation timestamp.
 */
public class ChapterHistoryDto {
    /**
     * 版本ID
     */
    public String sid;
    /**
     * 修改内容
     */
    public String content;
    /**
     * 修改时间戳
     */
    public Long createTime;
}
