/*
 * A checked exception carrying an int code read back by getError. The first two constructors build
 * the message as "error:" plus the code; the third uses the caller's message instead.
 */
package com.weldalin.docsync.base.exception;

/**
 * A sync failure with its error code (see ErrorCode).
 */
public class DocSyncException extends Exception {
    private final int error;

    public DocSyncException(int error) {
        super("error:" + error);
        this.error = error;
    }

    public DocSyncException(int error, Throwable cause) {
        super("error:" + error, cause);
        this.error = error;
    }

    public DocSyncException(int error, String message) {
        super(message);
        this.error = error;
    }

    public int getError() {
        return error;
    }
}
