package com.sellarel.fdroid.mvp.model.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects handed between pages by key, in memory (too big or not fit for an Intent).
 */
public class DataHolder {
    private static final DataHolder sInstance = new DataHolder();
    private final Map<String, Object> mData = new HashMap<>();

    public static DataHolder getInstance() {
        return sInstance;
    }

    public synchronized void setData(String key, Object data) {
        mData.put(key, data);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getData(String key) {
        return (T) mData.get(key);
    }
}
