package com.sellarel.fdroid.exception;

/**
 * A request that could not be made or read; the message is already fit to show.
 */
public class ApiCallException extends RuntimeException {
    public ApiCallException(String message, Throwable cause) {
        super(message, cause);
    }
}
