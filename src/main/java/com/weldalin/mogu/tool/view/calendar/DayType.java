package com.weldalin.mogu.tool.view.calendar;

/**
 * Day kinds as int constants; the annotation declares no members, only these values.
 */
public @interface DayType {
    /** 写了 圆型 */
    int WRITE = 1;
    /** 没写圆环 */
    int NOT_WRITE = 2;
}
