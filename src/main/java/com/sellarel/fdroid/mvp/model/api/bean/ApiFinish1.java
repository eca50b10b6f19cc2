package com.sellarel.fdroid.mvp.model.api.bean;

/**
 * ApiFinish that only needs success.
 */
public abstract class ApiFinish1<T> extends ApiFinish0<T> {
    @Override
    public abstract void success(T t);
}
