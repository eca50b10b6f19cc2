/*
 * Room type converters that store Date and Joda DateTime values as epoch milliseconds in a Long
 * column, passing null through in both directions.
 */
package com.weldalin.mogu.mvp.model.db.convert;

import androidx.room.TypeConverter;

import java.util.Date;

import org.joda.time.DateTime;

public class Converters {
    @TypeConverter
    public static Date toDate(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }


    @TypeConverter
    public static DateTime toDateTime(Long value) {
        // new DateTime(millis) applies the default time zone, so the instant is preserved but any
        // original zone is not.
        return value == null ? null : new DateTime(value);
    }

    @TypeConverter
    public static Long fromDateTime(DateTime date) {
        return date == null ? null : date.getMillis();
    }
}
