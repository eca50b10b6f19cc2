package com.weldalin.mogu.tool.util;

import org.joda.time.DateTime;

/**
 * Times as text relative to today.
 */
public class TimeKit {

    /** "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm". */
    public static String thatDay(DateTime time) {
        if (time == null) return "";
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        if (!time.isBefore(today)) return time.toString("HH:mm");
        if (!time.isBefore(today.minusDays(1))) return time.toString("昨天 HH:mm");
        if (time.getYear() == today.getYear()) return time.toString("MM-dd HH:mm");
        return time.toString("yyyy-MM-dd HH:mm");
    }
}
