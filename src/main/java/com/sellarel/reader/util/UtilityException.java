/*
 * Central handler for caught exceptions; it only prints the stack trace.
 */
package com.sellarel.reader.util;

public class UtilityException {

    /**
     * 处理捕获的的Exception
     *
     * @param e
     */
    public static void catchException(Exception e) {
        e.printStackTrace();
    }
}
