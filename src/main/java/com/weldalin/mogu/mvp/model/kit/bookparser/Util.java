/*
 * Provides trimBR, which strips only carriage returns and line feeds from both ends of a string
 * and leaves spaces and other whitespace in place.
 */
package com.weldalin.mogu.mvp.model.kit.bookparser;

public class Util {

    // 去除首尾的\n\r
    public static String trimBR(final String value) {
        int start = 0, end = value.length();
        while (start < end) {
            char ch = value.charAt(start);
            if (ch != '\n' && ch != '\r') {
                break;
            }
            start++;
        }
        while (start < end) {
            char ch = value.charAt(end - 1);
            if (ch != '\n' && ch != '\r') {
                break;
            }
            end--;
        }
        // Returns the same instance when nothing was trimmed; "\r\nabc\n" gives "abc", and a
        // string of only line breaks gives an empty string.
        return (start > 0 || end < value.length()) ? value.substring(start, end) : value;
    }
}
