/*
 * Unchecked app error; the Throwable constructor reuses the cause's message.
 */
package com.weldalin.mogu.exception;

/**
 * App自定义异常
 */
public class AppException extends RuntimeException {
    public AppException(String message) {
        super(message);
    }

    public AppException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    @Override
    public String getMessage() {
        // Concatenating with an empty string turns a missing message into the text "null" rather
        // than a null reference.
        return "" + super.getMessage();
    }
}
