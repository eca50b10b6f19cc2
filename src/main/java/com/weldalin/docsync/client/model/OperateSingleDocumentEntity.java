/*
 * A callback that runs one action on a single client document; it may throw.
 */
package com.weldalin.docsync.client.model;

public interface OperateSingleDocumentEntity {
    void atom(DocumentClient clientDocument) throws Exception;
}
