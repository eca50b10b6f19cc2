/*
 * Exposes a single IDocumentRepository built over two stores. An IDocumentBasicDataCenter handles
 * document records, sequence numbers and transactions, and an IDocumentEntityDataCenter handles
 * the entity content of documents. Each repository method reads the user id from its
 * OperateContext and forwards the call, with the other arguments unchanged, to one of the two
 * stores, returning that store's result as is. The repository keeps no state of its own, so
 * ordering and atomicity come only from what the stores provide.
 */
package com.weldalin.docsync.client.data;

import com.weldalin.docsync.base.OperateContext;
import com.weldalin.docsync.base.model.doo.DocumentSpecial;
import com.weldalin.docsync.base.model.doo.TransactionTask;
import com.weldalin.docsync.client.model.DocumentClient;
import com.weldalin.docsync.client.model.FillDocumentAttr;
import com.weldalin.docsync.client.repository.IDocumentRepository;

import java.util.Collection;
import java.util.List;

/**
 * 文档数据中心
 */
public class DocumentDataCenter {
    /** 文档基础数据中心 */
    private IDocumentBasicDataCenter mDocumentBasicDataCenter;
    /** 文档实体数据中心 */
    private IDocumentEntityDataCenter mDocumentEntityDataCenter;
    /** 文档仓库代理 */
    private DocumentRepositoryHolder mRepositoryHolder;

    /**
     * Neither store is checked for null here. A null store shows up only when a repository method
     * that uses it is called.
     */
    public DocumentDataCenter(IDocumentBasicDataCenter documentBasicDataCenter, IDocumentEntityDataCenter documentEntityDataCenter) {
        mDocumentBasicDataCenter = documentBasicDataCenter;
        mDocumentEntityDataCenter = documentEntityDataCenter;

        // Built once, so getAgentDocumentRepository returns the same instance on every call.
        mRepositoryHolder = new DocumentRepositoryHolder();
    }

    /**
     * 获取文档仓库代理类
     */
    public IDocumentRepository getAgentDocumentRepository() {
        return mRepositoryHolder;
    }

    /**
     * An inner, non-static class, so every method reads the outer store fields when it is called
     * rather than keeping its own copies.
     */
    private class DocumentRepositoryHolder implements IDocumentRepository {
        @Override
        public void runInTransaction(OperateContext context, TransactionTask task) {
            // The task itself is passed through untouched. Only the user id is taken from the
            // context, so whether the task runs atomically is up to the basic store.
            mDocumentBasicDataCenter.runInTransaction(context.getUserId(), task);
        }

        @Override
        public long getSequence(OperateContext context) {
            // Together with setSequence, this keeps the sequence per user id, since the context
            // contributes nothing else.
            return mDocumentBasicDataCenter.getSequence(context.getUserId());
        }

        @Override
        public void setSequence(OperateContext context, long sequence) {
            mDocumentBasicDataCenter.setSequence(context.getUserId(), sequence);
        }

        @Override
        public List<DocumentClient> queryDocumentInBuildProgress(OperateContext context, int local, int cloud) {
            // The arguments named local and cloud here are passed by position into parameters
            // named type and lastErrorTime in the basic store.
            return mDocumentBasicDataCenter.queryDocumentInBuildProgress(context.getUserId(), local, cloud);
        }

        @Override
        public List<DocumentClient> queryDocumentByDocumentCid(OperateContext context, Collection<Long> cids) {
            // The cid collection is handed over as is. The result list comes straight from the
            // basic store, including for an empty collection.
            return mDocumentBasicDataCenter.queryDocumentByDocumentCid(context.getUserId(), cids);
        }

        @Override
        public List<DocumentClient> queryDocumentByDocumentSid(OperateContext context, Collection<String> sids) {
            return mDocumentBasicDataCenter.queryDocumentByDocumentSid(context.getUserId(), sids);
        }

        @Override
        public List<DocumentClient> queryDocumentConflicted(OperateContext context) {
            return mDocumentBasicDataCenter.queryDocumentConflicted(context.getUserId());
        }

        @Override
        public List<DocumentClient> queryDocumentByWaitDownload(OperateContext context, int type) {
            return mDocumentBasicDataCenter.queryDocumentByWaitDownload(context.getUserId(), type);
        }

        @Override
        public List<DocumentClient> queryDocumentByWaitLazyDownload(OperateContext context, List<Long> docCids, int type) {
            // The docCids list and type go through unchanged. Filtering by both happens entirely
            // in the basic store.
            return mDocumentBasicDataCenter.queryDocumentByWaitLazyDownload(context.getUserId(), docCids, type);
        }

        @Override
        public List<DocumentClient> queryDocumentByWaitUpload(OperateContext context, int type) {
            return mDocumentBasicDataCenter.queryDocumentByWaitUpload(context.getUserId(), type);
        }

        @Override
        public void recreateDocumentByGreaterThanSequence(OperateContext context, long sequence) {
            // The sequence is forwarded unchanged along with the user id.
            mDocumentBasicDataCenter.recreateDocumentByGreaterThanSequence(context.getUserId(), sequence);
        }

        @Override
        public void createDocument(OperateContext context, List<DocumentClient> documentClients) {
            mDocumentBasicDataCenter.createDocument(context.getUserId(), documentClients);
        }

        @Override
        public void modifyDocument(OperateContext context, List<DocumentClient> documentClients) {
            mDocumentBasicDataCenter.modifyDocument(context.getUserId(), documentClients);
        }

        @Override
        public void deleteDocument(OperateContext context, List<DocumentClient> documentClients) {
            mDocumentBasicDataCenter.deleteDocument(context.getUserId(), documentClients);
        }

        @Override
        public void traceDocument(OperateContext context, List<DocumentClient> documentClients) {
            mDocumentBasicDataCenter.traceDocument(context.getUserId(), documentClients);
        }

        @Override
        public void fillDocumentEntity(OperateContext context, List<FillDocumentAttr> tasks) {
            // Calls from here down go to the entity store. Every method above this one goes to the
            // basic store.
            mDocumentEntityDataCenter.fillDocumentEntity(context.getUserId(), tasks);
        }

        @Override
        public void createDocumentEntity(OperateContext context, List<DocumentSpecial> documentClients) {
            mDocumentEntityDataCenter.createDocumentEntity(context.getUserId(), documentClients);
        }

        @Override
        public void modifyDocumentEntity(OperateContext context, List<DocumentSpecial> documentClients) {
            mDocumentEntityDataCenter.modifyDocumentEntity(context.getUserId(), documentClients);
        }

        @Override
        public void deleteDocumentEntity(OperateContext context, List<DocumentClient> documentClients) {
            // Unlike create and modify, which take DocumentSpecial lists, delete takes the same
            // DocumentClient list type used by the basic store.
            mDocumentEntityDataCenter.deleteDocumentEntity(context.getUserId(), documentClients);
        }
    }
}
