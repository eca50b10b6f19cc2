/*
 * Gives each ApiFinish callback an empty body, so a subclass overrides only the callbacks it
 * needs.
 */
package com.sellarel.fdroid.mvp.model.api.bean;

/**
 * ApiFinish with nothing to override.
 */
public abstract class ApiFinish0<T> extends ApiFinish<T> {
    @Override
    public void start() {
    }

    @Override
    public void success(T t) {
    }

    /**
     * Without an override the error is dropped; ApiFinish2 makes its subclasses override this.
     */
    @Override
    public void fail(Throwable error, String info) {
    }

    @Override
    public void stop() {
    }
}
