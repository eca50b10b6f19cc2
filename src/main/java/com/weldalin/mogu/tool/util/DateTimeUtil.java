/*
 * Converts between Joda DateTime values and text. The default pattern is "yyyy-MM-dd HH:mm:ss"
 * with the China locale, and HTTP-style dates are parsed in UTC with the US locale.
 */
package com.weldalin.mogu.tool.util;

import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * 时间工具类
 */
public class DateTimeUtil {
    /**
     * Created on the first parse call and reused afterwards; Joda formatters are immutable.
     */
    private static DateTimeFormatter sDateTimeFormatter;

    /**
     * "2016-01-04 10:10:00"
     */
    public static DateTime parse(String value) {
        if (sDateTimeFormatter == null) {
            sDateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        }
        return DateTime.parse(value, sDateTimeFormatter);
    }

    /**
     * "Wed, 21 Oct 2015 07:28:00 GMT"
     */
    public static DateTime parseResponseDate(String value) {
        // A new formatter is built on every call; the US locale lets names such as Wed and Oct
        // parse.
        return DateTime.parse(value, DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss zzz").withLocale(Locale.US).withZone(DateTimeZone.UTC));
    }

    public static String string() {
        return string(DateTime.now());
    }

    public static String string(Date date) {
        return string(new DateTime(date));
    }

    public static String string(DateTime dateTime) {
        return string(dateTime, "yyyy-MM-dd HH:mm:ss");
    }

    public static String string(DateTime dateTime, String pattern) {
        return dateTime.toString(pattern, Locale.CHINA);
    }

    public static String string(long timestamp, String pattern) {
        // Zero or negative timestamps give an empty string rather than the 1970 epoch.
        if (timestamp <= 0) {
            return "";
        }
        return new DateTime(timestamp).toString(pattern, Locale.CHINA);
    }

    /**
     * 是否为同一天
     */
    public static boolean isSameDay(DateTime dateTime1, DateTime dateTime2) {
        // Compares the calendar year and the day of year, each in the value's own zone.
        return dateTime1.getYear() == dateTime2.getYear() && dateTime1.getDayOfYear() == dateTime2.getDayOfYear();
    }
}
