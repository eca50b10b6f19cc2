/*
 * Mutable record of a date plus wordCount and time counters, which start at 0.
 */
package com.weldalin.mogu.data.doo;

public class WriteTypedReportDto {
    public long date;
    public int wordCount;
    public int time;

    public WriteTypedReportDto(long date) {
        this.date = date;
    }
}
