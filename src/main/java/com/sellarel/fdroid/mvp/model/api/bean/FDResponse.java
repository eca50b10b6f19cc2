package com.sellarel.fdroid.mvp.model.api.bean;

/**
 * The envelope every API answer comes in.
 */
public interface FDResponse<T> {
    boolean isSuccess();

    int getCode();

    String getInfo();

    T getData();
}
