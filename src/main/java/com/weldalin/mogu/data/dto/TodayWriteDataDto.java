package com.weldalin.mogu.data.dto;

/**
 * 今日数据
 */
public class TodayWriteDataDto {
    /**
     * 码字天数
     */
    public Integer days;
    /**
     * 今日手机码字字数
     */
    public Integer appCount;
    /**
     * 今日PC码字字数
     */
    public Integer pcCount;
}
