package com.weldalin.mogu.tool.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * List helpers.
 */
public class Lists {

    /** Not null and not empty. */
    public static boolean ok(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    @SafeVarargs
    public static <T> List<T> newList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** Same size and equal elements in the same order; two nulls are equal. */
    public static boolean equals(List<?> a, List<?> b) {
        if (a == b) return true;
        if (a == null || b == null || a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            Object x = a.get(i);
            if (x == null ? b.get(i) != null : !x.equals(b.get(i))) return false;
        }
        return true;
    }

    public static String stringJoin(Collection<?> list, String separator) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object o : list) {
            if (!first) sb.append(separator);
            sb.append(o);
            first = false;
        }
        return sb.toString();
    }

    /** Splits the list into consecutive chunks of at most capacity items, in order. */
    public static <T> List<List<T>> splitListByCapacity(List<T> list, int capacity) {
        List<List<T>> result = new ArrayList<>(list.size() / capacity + 1);
        for (int i = 0; i < list.size(); i += capacity) {
            result.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + capacity))));
        }
        return result;
    }
}
