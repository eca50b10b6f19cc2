package com.weldalin.docsync.base.exception;

/**
 * An attribute value failed one of its validators.
 */
public class ValidateException extends Exception {
    public ValidateException(String message) {
        super(message);
    }
}
