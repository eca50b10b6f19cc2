/*
 * A callback that runs one action over a batch of client documents; it may throw.
 */
package com.weldalin.docsync.client.model;

import java.util.List;

public interface OperateDocumentEntity {
    void atom(List<DocumentClient> clientDocuments) throws Exception;
}
