/*
 * A client-side `DocSyncException` that carries an integer code, optionally with a cause or
 * message, all passed straight to the base class.
 */
package com.weldalin.docsync.client.exception;

import com.weldalin.docsync.base.exception.DocSyncException;

public class ClientDocSyncException extends DocSyncException {

    public ClientDocSyncException(int code) {
        super(code);
    }

    public ClientDocSyncException(int code, Throwable e) {
        super(code, e);
    }

    public ClientDocSyncException(int code, String message) {
        super(code, message);
    }

}
