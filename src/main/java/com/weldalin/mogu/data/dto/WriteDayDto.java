/*
 * One day's writing record split into app and PC word counts and times, with their sums and a
 * readable summary.
 */
package com.weldalin.mogu.data.dto;

import com.weldalin.mogu.tool.util.TimeUtil;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * 码字天数据
 */
public class WriteDayDto implements Serializable {
    public DateTime date;
    public Integer appCount;
    public Integer pcCount;
    public Integer appTime;
    public Integer pcTime;

    public WriteDayDto() {
    }

    /**
     * Zeroes all four counters so getWords and getTime can add them without meeting null values.
     */
    public WriteDayDto(DateTime date) {
        this.date = date;
        appCount = pcCount = appTime = pcTime = 0;
    }

    public int getWords() {
        return pcCount + appCount;
    }

    public int getTime() {
        return pcTime + appTime;
    }

    public String getWriteInfo() {
        // TimeUtil.hm formats each time with the given hour and minute labels, and both platforms
        // are then joined into one sentence.
        String app = TimeUtil.hm(appTime, "小时", "分");
        String pc = TimeUtil.hm(pcTime, "小时", "分");
        return "App端码字" + appCount + "字，码字时长" + app
                + "；PC端码字" + pcCount + "字，码字时长" + pc;
    }
}
