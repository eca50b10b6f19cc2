/**
 * Stand-in for the RxCache library (not served here): onlyRemote passes the remote value through;
 * cacheAndRemote and cacheAndRemoteSync first emit the cached value (if any), then the remote one,
 * which is saved: by the Sync one before it is emitted, by the other one afterwards on an io thread.
 */
package com.zchu.rxcache.stategy;

import com.zchu.rxcache.RxCache;
import com.zchu.rxcache.data.CacheResult;
import com.zchu.rxcache.data.ResultFrom;

import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public final class CacheStrategy {
    private CacheStrategy() {
    }

    public static IObservableStrategy onlyRemote() {
        return new IObservableStrategy() {
            @Override
            public <T> Observable<CacheResult<T>> execute(RxCache rxCache, String key, Observable<T> source, Type type) {
                return source.map(data -> new CacheResult<>(ResultFrom.Remote, key, data));
            }
        };
    }

    public static IObservableStrategy cacheAndRemoteSync() {
        return new IObservableStrategy() {
            @Override
            public <T> Observable<CacheResult<T>> execute(RxCache rxCache, String key, Observable<T> source, Type type) {
                Observable<CacheResult<T>> remote = source.map(data -> {
                    rxCache.save(key, data);
                    return new CacheResult<>(ResultFrom.Remote, key, data);
                });
                return Observable.concat(rxCache.<T>load(key, type), remote);
            }
        };
    }

    public static IObservableStrategy cacheAndRemote() {
        return new IObservableStrategy() {
            @Override
            public <T> Observable<CacheResult<T>> execute(RxCache rxCache, String key, Observable<T> source, Type type) {
                Observable<CacheResult<T>> remote = source
                        .map(data -> new CacheResult<>(ResultFrom.Remote, key, data))
                        .doOnNext(result -> Schedulers.io().scheduleDirect(() -> rxCache.save(key, result.getData())));
                return Observable.concat(rxCache.<T>load(key, type), remote);
            }
        };
    }
}
