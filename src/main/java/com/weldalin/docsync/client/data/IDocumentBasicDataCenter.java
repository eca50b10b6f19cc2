/*
 * Declares per-user storage for document records. It covers running a TransactionTask in a
 * transaction, reading and writing a per-user sequence number, and querying documents by cid, sid,
 * build progress, conflict, or waiting download or upload. It also creates, modifies, deletes and
 * traces documents in batches. DocumentDataCenter's repository calls each method with the user id
 * taken from its OperateContext.
 */
package com.weldalin.docsync.client.data;

import com.weldalin.docsync.base.model.doo.TransactionTask;
import com.weldalin.docsync.client.model.DocumentClient;

import java.util.Collection;
import java.util.List;

public interface IDocumentBasicDataCenter {
    /**
     * 事务
     *
     * @param userId 请求用户Id
     * @param task   事务任务
     */
    void runInTransaction(String userId, TransactionTask task);

    /**
     * 当前版本序号
     *
     * @param userId 请求用户Id
     * @return 版本序号
     */
    long getSequence(String userId);

    /**
     * 更新用户版本序号
     *
     * @param userId 请求用户Id
     * @param sequence 用户版本序号
     */
    void setSequence(String userId, long sequence);

    /**
     * Receives, in this order, the two ints the repository calls local and cloud.
     */
    List<DocumentClient> queryDocumentInBuildProgress(String userId, int type, int lastErrorTime);

    /**
     * 根据文档cid集合查询
     */
    List<DocumentClient> queryDocumentByDocumentCid(String userId, Collection<Long> cids);

    /**
     * 根据文档sid集合查询
     */
    List<DocumentClient> queryDocumentByDocumentSid(String userId, Collection<String> sids);

    List<DocumentClient> queryDocumentConflicted(String userId);

    List<DocumentClient> queryDocumentByWaitDownload(String userId, int type);

    /**
     * The cid list and type arrive exactly as the repository received them.
     */
    List<DocumentClient> queryDocumentByWaitLazyDownload(String userId, List<Long> docCids, int type);

    List<DocumentClient> queryDocumentByWaitUpload(String userId, int type);

    void recreateDocumentByGreaterThanSequence(String userId, long sequence);

    void createDocument(String userId, List<DocumentClient> documentClients);

    void modifyDocument(String userId, List<DocumentClient> documentClients);

    void deleteDocument(String userId, List<DocumentClient> documentClients);

    void traceDocument(String userId, List<DocumentClient> documentClients);
}
