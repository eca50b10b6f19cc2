/** Stand-in for the RxCache library (not served here): a value with the place it came from. */
package com.zchu.rxcache.data;

public class CacheResult<T> {
    private final ResultFrom mFrom;
    private final String mKey;
    private final T mData;
    private final long mTimestamp;

    public CacheResult(ResultFrom from, String key, T data) {
        this(from, key, data, System.currentTimeMillis());
    }

    /** timestamp: when the data was saved (a remote result: now). */
    public CacheResult(ResultFrom from, String key, T data, long timestamp) {
        mFrom = from;
        mKey = key;
        mData = data;
        mTimestamp = timestamp;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public ResultFrom getFrom() {
        return mFrom;
    }

    public String getKey() {
        return mKey;
    }

    public T getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "CacheResult{from=" + mFrom + ", key=" + mKey + ", data=" + mData + "}";
    }
}
