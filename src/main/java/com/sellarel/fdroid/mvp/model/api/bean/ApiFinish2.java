package com.sellarel.fdroid.mvp.model.api.bean;

/**
 * ApiFinish that needs success and fail.
 */
public abstract class ApiFinish2<T> extends ApiFinish0<T> {
    @Override
    public abstract void success(T t);

    @Override
    public abstract void fail(Throwable error, String info);
}
