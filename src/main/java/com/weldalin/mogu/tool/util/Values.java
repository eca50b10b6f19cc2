package com.weldalin.mogu.tool.util;

import com.weldalin.mogu.exception.AppException;

import java.util.ArrayList;
import java.util.List;

/**
 * String value helpers.
 */
public class Values {

    /** Null or empty. */
    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean noEmpty(CharSequence value) {
        return !isEmpty(value);
    }

    /** The first length characters; null gives "". */
    public static String substring(String value, int length) {
        return substring(value, length, "");
    }

    /** The first length characters, followed by suffix when the value was longer. */
    public static String substring(String value, int length, String suffix) {
        if (value == null) return "";
        return value.length() > length ? value.substring(0, length) + suffix : value;
    }

    /**
     * Cuts the value to at most max characters (null counts as ""). A value shorter than min is
     * refused with an AppException.
     */
    public static String stringConstraint(String value, int min, int max) {
        String v = value == null ? "" : value;
        if (v.length() < min) {
            throw new AppException("内容长度不能少于" + min + "个字");
        }
        return v.length() > max ? v.substring(0, max) : v;
    }

    /** The new value when it differs from the old one, otherwise null (meaning: unchanged). */
    public static <T> T ifChange(T value, T old) {
        return value == null ? null : value.equals(old) ? null : value;
    }

    /** Cuts the text into pieces of at most capacity characters; a short text stays one piece. */
    public static List<String> splitByCapacity(String value, int capacity) {
        List<String> list = new ArrayList<>(value.length() / capacity + 1);
        for (int i = 0; i < value.length(); i += capacity) {
            list.add(value.substring(i, Math.min(value.length(), i + capacity)));
        }
        return list;
    }

    /** 1 for true, 0 for false. */
    public static int flag(boolean value) {
        return value ? 1 : 0;
    }
}
