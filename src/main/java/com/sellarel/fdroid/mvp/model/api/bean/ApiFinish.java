package com.sellarel.fdroid.mvp.model.api.bean;

import com.sellarel.fdroid.exception.ApiException;

/**
 * Callbacks of an API request, on the thread the result is observed on: start, then success or
 * fail, and stop always last.
 */
public abstract class ApiFinish<T> {
    public abstract void start();

    public abstract void success(T t);

    /**
     * @param info the error translated for the user (FDApi.translateException)
     */
    public abstract void fail(Throwable error, String info);

    public abstract void stop();

    /**
     * The server answered with a failure code.
     *
     * @return true to call fail with it, false when it was handled here
     */
    public boolean apiFail(ApiException exception) {
        return true;
    }
}
