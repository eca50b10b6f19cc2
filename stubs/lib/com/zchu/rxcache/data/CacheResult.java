/** Stand-in for the RxCache library (not served here): a value with the place it came from. */
package com.zchu.rxcache.data;

public class CacheResult<T> {
    private final ResultFrom mFrom;
    private final String mKey;
    private final T mData;

    public CacheResult(ResultFrom from, String key, T data) {
        mFrom = from;
        mKey = key;
        mData = data;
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
