/*
 * String keys that MzMonthView matches against a day's first scheme to pick the circle-and-bar
 * shape drawn in its cell.
 */
package com.weldalin.mogu.tool.view.calendar;

public @interface DayTypeStyle {
    /** 开始：圆形加向右延伸的条 */
    String START = "BEGIN";
    /** 中间：整格的条 */
    String MIDDLE = "MIDDLE";
    /** 结束：圆形加向左延伸的条 */
    String STOP = "STOP";
    /** 单个天数 */
    String SINGLE = "SINGLE";
    /** 今天 */
    String TODAY = "TODAY";
    /** 将来 */
    String FUTURE = "FUTURE";
}
