/*
 * Personal writing statistics: today's rank, plus totals, maxima and today's figures for writing
 * time and count on app and web, and per-day records for the current week and month.
 */
package com.weldalin.mogu.data.dto;

import java.util.List;

public class PersonDataDto {
    /**
     * 更新时间
     */
    public String updatedAt;
    public Integer todayRank;
    public Integer totalAppTime;
    public Integer totalAppCount;
    public Integer maxAppTime;
    public Integer maxAppCount;
    public Integer todayAppTime;
    public Integer todayAppCount;
    public List<WriteDayDto> currentWeek;
    public List<WriteDayDto> currentMonth;

    // 网页端数据
    public Integer totalPcTime;
    public Integer totalPcCount;
    public Integer maxPcTime;
    public Integer maxPcCount;
    public Integer todayPcTime;
    public Integer todayPcCount;
}
