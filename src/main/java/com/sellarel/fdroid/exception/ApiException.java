package com.sellarel.fdroid.exception;

import com.sellarel.fdroid.mvp.model.api.bean.FDResponse;

/**
 * The server answered with a failure code: the code, the whole response and its message.
 */
public class ApiException extends RuntimeException {
    private final int code;
    private final FDResponse<?> response;

    public ApiException(int code, FDResponse<?> response, String message) {
        super(message);
        this.code = code;
        this.response = response;
    }

    public int getCode() {
        return code;
    }

    public FDResponse<?> getResponse() {
        return response;
    }
}
