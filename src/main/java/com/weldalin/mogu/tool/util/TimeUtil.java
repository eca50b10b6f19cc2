package com.weldalin.mogu.tool.util;

/**
 * Durations as text.
 */
public class TimeUtil {

    /**
     * A duration in seconds as hours and minutes, e.g. hm(3900, "小时", "分") gives "1小时5分";
     * under an hour only the minutes are given ("5分"), null counts as 0.
     */
    public static String hm(Integer seconds, String hourUnit, String minuteUnit) {
        int s = seconds == null ? 0 : seconds;
        int h = s / 3600;
        int m = s % 3600 / 60;
        return h > 0 ? h + hourUnit + m + minuteUnit : m + minuteUnit;
    }
}
