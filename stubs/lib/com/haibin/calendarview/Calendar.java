/** Stand-in for haibin's CalendarView (not served here): one day, with its marks (schemes). */
package com.haibin.calendarview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One day's date plus a list of marks; equality and toString use the date alone.
 */
public class Calendar implements Serializable {
    private int year;
    private int month;
    private int day;
    private boolean currentDay;
    private List<Scheme> schemes;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /** 1 to 12. */
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    public List<Scheme> getSchemes() {
        return schemes;
    }

    public void setSchemes(List<Scheme> schemes) {
        this.schemes = schemes;
    }

    public void addScheme(Scheme scheme) {
        if (schemes == null) schemes = new ArrayList<>();
        schemes.add(scheme);
    }

    public void addScheme(int type, int color, String scheme) {
        addScheme(new Scheme(type, color, scheme));
    }

    /**
     * Looks only at the list, since this stub has no single scheme string; haibin's Calendar also
     * counts a non-empty scheme set with setScheme.
     */
    public boolean hasScheme() {
        return schemes != null && !schemes.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Calendar)) return false;
        Calendar c = (Calendar) o;
        return c.year == year && c.month == month && c.day == day;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /** yyyyMMdd: the key of setSchemeDate's map. */
    @Override
    public String toString() {
        return year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
    }

    public static class Scheme implements Serializable {
        private int type;
        private int shcemeColor;
        private String scheme;
        private Object obj;

        public Scheme(int type, int color, String scheme) {
            this.type = type;
            this.shcemeColor = color;
            this.scheme = scheme;
        }

        public int getType() {
            return type;
        }

        public int getShcemeColor() {
            return shcemeColor;
        }

        public String getScheme() {
            return scheme;
        }

        public Object getObj() {
            return obj;
        }

        public void setObj(Object obj) {
            this.obj = obj;
        }
    }
}
