/*
 * Serializes local edits against sync with two locks. sync and syncWithUpload hold the sync lock
 * around the client's run, while create, modify, delete and conflict resolution hold the manage
 * lock around a repository transaction. Each edit reads its rows through queryExisting, which
 * rejects missing or deleted cids. It then updates the rows in memory and writes them, together
 * with the caller's operate, in one transaction. Next it tells the client of each change, and only
 * after the lock is released does it report the documents to statusManger. Every query needs the
 * client's operateContext and repository set first.
 */
package com.weldalin.docsync.client;

import com.weldalin.docsync.base.AttrMark;
import com.weldalin.docsync.base.exception.DocSyncException;
import com.weldalin.docsync.base.model.ErrorCode;
import com.weldalin.docsync.base.model.doo.TransactionTask;
import com.weldalin.docsync.client.exception.ClientDocSyncException;
import com.weldalin.docsync.client.manage.DocumentModifyBatch;
import com.weldalin.docsync.client.model.DocumentClient;
import com.weldalin.docsync.client.model.OperateDocumentEntity;
import com.weldalin.docsync.client.model.OperateSingleDocumentEntity;
import com.weldalin.docsync.client.util.ConflictUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 文档管理：本端文档的新建、修改、删除与冲突处理。
 * <p>
 * Each operation records the change on the document row (localChange: -1 new, -2 deleted,
 * otherwise the mask of changed attributes) and runs the caller's entity work in the same
 * transaction, under the manage lock that upload takes while it picks and settles a batch.
 */
public class DocumentManager {
    /**
     * The owning client. Its repository, operateContext and statusManger are read on every call.
     */
    private final DocSyncClient mDocSync;
    /** 同步锁：同步与构建文档状态互斥 */
    private final ReentrantLock mSyncLock = new ReentrantLock();
    /** 管理锁：本端修改与上传互斥 */
    private final ReentrantLock mManageLock = new ReentrantLock();

    DocumentManager(DocSyncClient docSync) {
        mDocSync = docSync;
    }

    /**
     * Returns the lock object itself, so whoever holds it also blocks sync and syncWithUpload.
     */
    public ReentrantLock getSyncLock() {
        return mSyncLock;
    }

    public ReentrantLock getManageLock() {
        return mManageLock;
    }

    /** 同步：检出、下载、上传 */
    public void sync() {
        // The lock is taken before the try, so a failed lock call never reaches the unlock in
        // finally.
        mSyncLock.lock();
        try {
            mDocSync.sync();
        } finally {
            mSyncLock.unlock();
        }
    }

    /** 只上传 */
    public void syncWithUpload() {
        mSyncLock.lock();
        try {
            mDocSync.syncWithUpload();
        } finally {
            mSyncLock.unlock();
        }
    }

    /** 新建一级文档 */
    public void createDocument(int type, OperateSingleDocumentEntity operate) throws DocSyncException {
        createDocument(type, 0, operate);
    }

    /** 新建文档；parentCid 为 0 时没有父级 */
    public void createDocument(int type, long parentCid, OperateSingleDocumentEntity operate) throws DocSyncException {
        // A one-element list sends createDocuments down its single-parent branch.
        List<Long> parents = new ArrayList<>(1);
        parents.add(parentCid);
        // The lambda unwraps the one-document list for the single-entity operate.
        createDocuments(type, parents, 1, docs -> operate.atom(docs.get(0)));
    }

    /**
     * 批量新建 count 个文档；parentCids 只有一个时全部挂在它下面，否则按位置一一对应。
     * The documents get their cids from the repository before operate runs.
     */
    public void createDocuments(int type, List<Long> parentCids, int count, OperateDocumentEntity operate) throws DocSyncException {
        // The level depends only on the type, so all count documents share it.
        int level = mDocSync.getDocumentLevel(type);
        List<DocumentClient> docs = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // With one parent, every document gets it; otherwise parentCids needs at least count
            // entries, or get(i) throws IndexOutOfBoundsException. Example: parents [7] with count
            // 3 puts all three under 7, and parents [7, 8, 9] gives one each.
            long parent = parentCids.size() == 1 ? parentCids.get(0) : parentCids.get(i);
            docs.add(new DocumentClient(null, null, type, 0, 0, parent, -1L, level));
        }
        // The rows are built before the lock; only the insert and the caller's work run under it.
        mManageLock.lock();
        try {
            // If createDocument or operate throws, the exception leaves through transaction() and
            // the status manager is never told.
            transaction(() -> {
                mDocSync.mRepository.createDocument(mDocSync.operateContext, docs);
                operate.atom(docs);
            });
        } finally {
            mManageLock.unlock();
        }
        // Runs after the unlock on a copy of docs. The null means no document changed parent.
        mDocSync.statusManger.onDocumentUpload(new ArrayList<>(docs), null);
    }

    /** 修改文档的给定属性 */
    public void modifyDocument(long cid, List<AttrMark> attrMarks, OperateSingleDocumentEntity operate) throws DocSyncException {
        // A one-entry batch, so single edits take the batch path.
        DocumentModifyBatch batch = new DocumentModifyBatch();
        batch.addDocumentModify(cid, attrMarks);
        modifyDocuments(batch, docs -> operate.atom(docs.get(0)));
    }

    /** 批量修改；批次中带新父级的文档同时改挂到新父级下 */
    public void modifyDocuments(DocumentModifyBatch batch, OperateDocumentEntity operate) throws DocSyncException {
        // operates maps each cid to the marks to record. parents maps a cid to its new parent and
        // may be null.
        Map<Long, List<AttrMark>> operates = batch.getOperates();
        Map<Long, Long> parents = batch.getParents();
        mManageLock.lock();
        List<DocumentClient> docs;
        try {
            // Throws before anything is changed when any cid is missing or deleted.
            docs = queryExisting(operates.keySet());
            for (DocumentClient doc : docs) {
                // Each returned row's cid must be a key of operates. The marks fold into
                // localChange one by one through append, in batch order.
                for (AttrMark mark : operates.get(doc.cid)) {
                    doc.localChange = mark.append(doc.localChange);
                }
                // Only cids listed in parents move; the others keep their parent.
                if (parents != null && parents.containsKey(doc.cid)) {
                    doc.parentId = parents.get(doc.cid);
                }
            }
            // The rows were already changed in memory, so if this transaction fails those objects
            // stay changed.
            transaction(() -> {
                mDocSync.mRepository.modifyDocument(mDocSync.operateContext, docs);
                operate.atom(docs);
            });
            // The client is told only after the commit, and still inside the lock.
            for (DocumentClient doc : docs) {
                mDocSync.onChangeDocument(doc);
            }
        } finally {
            mManageLock.unlock();
        }
        // Passes the cids that changed parent, or null when the batch had none.
        mDocSync.statusManger.onDocumentUpload(new ArrayList<>(docs), parents == null ? null : parents.keySet());
    }

    public void deleteDocument(long cid, OperateSingleDocumentEntity operate) throws DocSyncException {
        deleteDocuments(Collections.singletonList(cid), docs -> operate.atom(docs.get(0)));
    }

    /**
     * 删除文档：从未上传的文档直接删掉，已上传的标记为 -2 待上传删除。
     */
    public void deleteDocuments(List<Long> cids, OperateDocumentEntity operate) throws DocSyncException {
        // Holds the manage lock from the existence check through the client notifications.
        mManageLock.lock();
        List<DocumentClient> docs;
        try {
            // The same existence check as modify, so deleting an already deleted cid throws.
            docs = queryExisting(cids);
            List<DocumentClient> untraced = new ArrayList<>();
            List<DocumentClient> traced = new ArrayList<>();
            for (DocumentClient doc : docs) {
                // isTrace picks the path. The caller's operate still receives both kinds of
                // document in docs.
                if (doc.isTrace()) {
                    doc.localChange = -2L;
                    traced.add(doc);
                } else {
                    untraced.add(doc);
                }
            }
            transaction(() -> {
                // Each repository call is skipped when its list is empty.
                if (!untraced.isEmpty()) mDocSync.mRepository.deleteDocument(mDocSync.operateContext, untraced);
                if (!traced.isEmpty()) mDocSync.mRepository.modifyDocument(mDocSync.operateContext, traced);
                operate.atom(docs);
            });
            // Only traced rows are reported as changed; untraced rows no longer exist in the
            // store.
            for (DocumentClient doc : traced) {
                mDocSync.onChangeDocument(doc);
            }
        } finally {
            mManageLock.unlock();
        }
        // Receives every document of the call, removed and marked alike.
        mDocSync.statusManger.onDocumentDelete(docs);
    }

    /**
     * 解决冲突：operate 写入选定的内容（keepServer 时取冲突数据中的云端值），文档恢复正常状态，
     * 本地变化随下次上传提交。
     */
    public void resolveConflict(long cid, boolean keepServer, OperateSingleDocumentEntity operate) throws DocSyncException {
        mManageLock.lock();
        DocumentClient doc;
        try {
            // Throws when the cid is missing or already marked deleted.
            doc = getDocumentClient(cid);
            transaction(() -> {
                // operate runs first, then the conflict data is cleared and the status reset. The
                // row is written last, so the stored row holds all three changes.
                operate.atom(doc);
                doc.conflictData = null;
                doc.statusToNormal();
                mDocSync.mRepository.modifyDocument(mDocSync.operateContext, Collections.singletonList(doc));
            });
            mDocSync.onChangeDocument(doc);
        } finally {
            mManageLock.unlock();
        }
        // These run after the unlock, in order: refresh the status node, report the resolved
        // conflict, then report the document for upload.
        mDocSync.statusManger.updateDocument(doc);
        mDocSync.statusManger.onResolveConflict(doc);
        mDocSync.statusManger.onDocumentUpload(new ArrayList<>(Collections.singletonList(doc)), null);
    }

    /** 冲突中的云端数据，按属性key；没有冲突时为空 */
    public Map<String, Object> getConflictData(long cid) throws DocSyncException {
        // A missing or deleted cid throws instead of giving an empty map.
        DocumentClient doc = getDocumentClient(cid);
        if (doc.conflictData == null) {
            return Collections.emptyMap();
        }
        // The stored conflict data is unpacked against every attribute mark of the document's
        // type.
        return ConflictUtil.unpackConflictAttr(doc.conflictData, new ArrayList<>(mDocSync.getAllDocumentAttrMarks(doc.type)));
    }

    public boolean hasConflict(long cid) throws DocSyncException {
        // A conflict is detected by non-null conflictData, not by status.
        return getDocumentClient(cid).conflictData != null;
    }

    /** 所有冲突中的文档 */
    public List<DocumentClient> findConflict() throws DocSyncException {
        // The other queries check the context through queryExisting.
        checkContext();
        return mDocSync.mRepository.queryDocumentConflicted(mDocSync.operateContext);
    }

    public DocumentClient getDocumentClient(long cid) throws DocSyncException {
        List<DocumentClient> docs = queryExisting(Collections.singletonList(cid));
        // queryExisting has already ensured that this cid's row exists and is not deleted, so
        // index 0 is present.
        return docs.get(0);
    }

    /** The documents of the cids; a missing or deleted one fails the whole call. */
    private List<DocumentClient> queryExisting(Collection<Long> cids) throws DocSyncException {
        checkContext();
        List<DocumentClient> docs = mDocSync.mRepository.queryDocumentByDocumentCid(mDocSync.operateContext, new ArrayList<>(cids));
        // Rows marked -2 are not counted, so a deleted row counts as missing.
        int found = 0;
        for (DocumentClient doc : docs) {
            if (doc.localChange != -2L) found++;
        }
        // The count is compared with the distinct cids, so a repeated cid does not fail the call.
        // Example: if the repository returns each live row once, cids [5, 5, 6] give found 2
        // against 2 distinct ids, and the call passes.
        if (found != new HashSet<>(cids).size()) {
            throw new ClientDocSyncException(ErrorCode.OPERATE_ERROR, "文档不存在 cid:" + cids);
        }
        return docs;
    }

    private void checkContext() throws ClientDocSyncException {
        // Until both are set, every read and write here fails with OPERATE_ERROR.
        if (mDocSync.operateContext == null || mDocSync.mRepository == null) {
            throw new ClientDocSyncException(ErrorCode.OPERATE_ERROR, "请先设置文档仓库与用户");
        }
    }

    /**
     * Runs the task in the repository's transaction and maps what it throws. Runtime exceptions
     * pass unchanged, a DocSyncException keeps its type, and any other checked exception is
     * wrapped with OPERATE_ERROR.
     */
    private void transaction(TransactionTask task) throws DocSyncException {
        try {
            mDocSync.mRepository.runInTransaction(mDocSync.operateContext, task);
        } catch (RuntimeException e) {
            // Caught first, so runtime exceptions are never wrapped by the generic catch below.
            throw e;
        } catch (Exception e) {
            // A checked exception of the caller's work can leave the transaction unwrapped.
            if (e instanceof DocSyncException) throw (DocSyncException) e;
            throw new ClientDocSyncException(ErrorCode.OPERATE_ERROR, e);
        }
    }
}
