/*
 * Declares storage operations for synced documents. It returns DocumentClient views by conflict
 * state, build progress, server or client ids and wait status, and it creates, modifies and
 * deletes DocumentPo rows in batches.
 */
package com.weldalin.mogu.mvp.model.db.dao;

import com.weldalin.docsync.client.model.DocumentClient;
import com.weldalin.mogu.data.po.app.DocumentPo;

import java.util.Collection;
import java.util.List;

public interface DocumentDao {
    List<DocumentClient> queryDocumentConflicted();

    /**
     * Pages by limit and offset.
     */
    List<DocumentClient> queryDocumentInBuildProgress(int limit, int offset);

    Long[] createDocuments(List<DocumentPo> document);

    void modifyDocuments(List<DocumentPo> document);

    void deleteDocuments(List<DocumentPo> document);

    void recreateDocumentByGreaterThanSequence(long sequence);

    List<DocumentClient> queryDocumentByDocumentSid(Collection<String> ids);

    List<DocumentClient> queryDocumentByDocumentCid(Collection<Long> ids);

    List<DocumentClient> queryDocumentByWaitDownload(int status);

    List<DocumentClient> queryDocumentByWaitUpload(int status);

    List<DocumentClient> queryDocumentClientByWaitLazyDownload(int status);

    /**
     * Overload of the status variant that selects by a list of ids instead.
     */
    List<DocumentClient> queryDocumentClientByWaitLazyDownload(List<Long> ids);
}
