/*
 * Server-side subtype of DocSyncException that carries an integer error number, optionally with a
 * cause or a message, and passes each straight to the base constructor.
 */
package com.weldalin.docsync.server.exception;

import com.weldalin.docsync.base.exception.DocSyncException;

public class ServerDocSyncException  extends DocSyncException{

	public ServerDocSyncException(int errorNo) {
		super(errorNo);
	}
	
	public ServerDocSyncException(int errorNo, Throwable cause) {
		super(errorNo, cause);
	}

	public ServerDocSyncException(int errorNo, String message) {
		super(errorNo, message);
	}
	
	
	
}
