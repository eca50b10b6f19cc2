package com.weldalin.mogu.tool.util;

/**
 * SQL text helpers.
 */
public class SqlKit {

    /** Escapes a value for a single-quoted SQL string literal: ' becomes ''. Null gives "". */
    public static String escape(String value) {
        return value == null ? "" : value.replace("'", "''");
    }
}
