package com.weldalin.docsync.base.uitl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocSyncUtil {
    /** Adds value to the list under key, creating the list on first use. */
    public static <K, V> void computeIfAbsent(K key, V value, Map<K, List<V>> map) {
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(value);
    }
}
