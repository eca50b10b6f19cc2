/** Stand-in for the RxCache library (not served here): a disk cache keyed by string, put in front of an Observable by a CacheStrategy. */
package com.zchu.rxcache;

import com.zchu.rxcache.data.CacheResult;
import com.zchu.rxcache.diskconverter.IDiskConverter;
import com.zchu.rxcache.stategy.IObservableStrategy;

import java.io.File;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

public class RxCache {
    private static RxCache sDefault;
    /**
     * Only a disk cache is kept here; the library's RxCache also keeps a memory cache in front of
     * the disk one.
     */
    private final LruDiskCache mDiskCache;

    private RxCache(LruDiskCache diskCache) {
        mDiskCache = diskCache;
    }

    public static void initializeDefault(RxCache rxCache) {
        sDefault = rxCache;
    }

    public static RxCache getDefault() {
        if (sDefault == null) throw new IllegalStateException("RxCache.initializeDefault was not called");
        return sDefault;
    }

    public <T> ObservableTransformer<T, CacheResult<T>> transformObservable(final String key, final Type type, final IObservableStrategy strategy) {
        return upstream -> strategy.execute(this, key, upstream, type);
    }

    /** The cached value as one CacheResult, or nothing when there is none. */
    public <T> Observable<CacheResult<T>> load(String key, Type type) {
        return Observable.defer(() -> {
            CacheResult<T> result = mDiskCache.load(key, type);
            return result == null || result.getData() == null ? Observable.<CacheResult<T>>empty() : Observable.just(result);
        });
    }

    public boolean save(String key, Object value) {
        return mDiskCache.save(key, value);
    }

    public static class Builder {
        private int mAppVersion = 1;
        private File mDiskDir;
        private IDiskConverter mDiskConverter;
        private long mDiskMaxSize = 50L * 1024 * 1024;

        public Builder appVersion(int appVersion) {
            mAppVersion = appVersion;
            return this;
        }

        public Builder diskDir(File diskDir) {
            mDiskDir = diskDir;
            return this;
        }

        public Builder diskConverter(IDiskConverter diskConverter) {
            mDiskConverter = diskConverter;
            return this;
        }

        /**
         * The flag is ignored in this stub, unlike the library's builder, which uses it to switch
         * on debug logging.
         */
        public Builder setDebug(boolean debug) {
            return this;
        }

        public RxCache build() {
            return new RxCache(new LruDiskCache(mDiskConverter, mDiskDir, mAppVersion, mDiskMaxSize));
        }
    }
}
