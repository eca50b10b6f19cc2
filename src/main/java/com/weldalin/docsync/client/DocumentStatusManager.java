/*
 * Keeps an in-memory tree of document sync states under a synthetic root node, indexed by cid, and
 * turns upload, download and delete events into flag and counter changes along each node's
 * ancestor chain. buildRoot loads every in-progress document from the repository page by page and
 * links each to its parent. The event handlers update nodes already held, build nodes for unheld
 * documents through buildDocuments, and resolve missing parents with complementDocumentParent,
 * which fetches absent parents and recurses. Each touched node is passed to joinWatchNotify with a
 * shared set, which then goes to the bound Watchers through notifyDocument and to
 * StatusStageListeners with a StatusStage. Handlers consume their input lists: entries for held
 * nodes are removed, so only documents that still need a node are left.
 */
package com.weldalin.docsync.client;

import com.weldalin.docsync.client.model.DocumentClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class DocumentStatusManager {
    private final DocSyncClient mDocSync;
    /**
     * Package-private so RootWatcher can read the aggregate counters on it directly. Top-level
     * documents, documents with parentId <= 0 and documents whose parent cannot be found all hang
     * under it.
     */
    DocumentStatus mRoot;
    /** 不包括根节点, 提速定位的索引表 */
    private Map<Long, DocumentStatus> mDocumentHolds;
    private final List<Watcher> mWatchers;
    private final List<StatusStageListener> mStatusStageListeners;

    DocumentStatusManager(DocSyncClient docSyncClient) {
        mDocSync = docSyncClient;
        mRoot = new DocumentStatus();
        mDocumentHolds = new HashMap<>();
        // Copy-on-write lists make the notify loops iterate a snapshot, so a watcher or listener
        // may bind or unbind itself during a callback without a ConcurrentModificationException.
        mWatchers = new CopyOnWriteArrayList<>();
        mStatusStageListeners = new CopyOnWriteArrayList<>();
    }

    public void addStatusStageListener(StatusStageListener statusStageListener) {
        // The contains check keeps each listener registered once, so it is called once per stage.
        if (!mStatusStageListeners.contains(statusStageListener)) {
            mStatusStageListeners.add(statusStageListener);
        }
    }

    public void delStatusStageListener(StatusStageListener statusStageListener) {
        mStatusStageListeners.remove(statusStageListener);
    }

    synchronized void buildRoot() {
        // Takes the sync lock and then the manage lock, and the finally block releases them in
        // reverse order.
        mDocSync.getDocumentManager().getSyncLock().lock();
        mDocSync.getDocumentManager().getManageLock().lock();
        if (mDocSync.documentLogger().isPrintDebug())
            mDocSync.documentLogger().debug(mDocSync.operateContext, "开始 构建根文档");
        // The root and the index are cleared before reloading, so nodes from an earlier build are
        // dropped rather than merged.
        mRoot.reset();
        mDocumentHolds.clear();
        try {
            // Pages start at 1 because page is incremented before the query, and each page holds
            // 100 rows. With 250 documents, pages 1, 2 and 3 return 100, 100 and 50 rows, page 4
            // is empty and the loop ends.
            int page = 0;
            while (true) {
                List<DocumentClient> documentClients = mDocSync.mRepository.queryDocumentInBuildProgress(mDocSync.operateContext, ++page, 100);
                if (documentClients.isEmpty()) {
                    break;
                }

                for (DocumentClient documentClient : documentClients) {
                    // Records whose localChange is -2 get no node; complementDocumentParent
                    // applies the same rule to fetched parents.
                    if (documentClient.localChange == -2L) {
                        continue;
                    }
                    mDocumentHolds.put(documentClient.cid, new DocumentStatus(documentClient));
                }
            }

            Collection<DocumentStatus> values = mDocumentHolds.values();
            // A copy is passed because complementDocumentParent adds fetched parents to
            // mDocumentHolds, and iterating the live values view while it does so would throw
            // ConcurrentModificationException. Null means no list of affected ancestors is
            // collected, and no watcher is notified for this build.
            complementDocumentParent(new ArrayList<>(values), null);
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the finally block still releases both locks
            // and the tree keeps whatever was built before the failure.
            e.printStackTrace();
        } finally {
            if (mDocSync.documentLogger().isPrintDebug())
                mDocSync.documentLogger().debug(mDocSync.operateContext, "完成 构建根文档");
            mDocSync.getDocumentManager().getManageLock().unlock();
            mDocSync.getDocumentManager().getSyncLock().unlock();
        }
    }

    /**
     * 构建文档
     */
    private synchronized void buildDocuments(List<DocumentClient> pending, Set<DocumentStatus> outUnratifiedNotify) {
        // Each pending document gets a new node that is put in the index, replacing any node under
        // the same cid, and marked for notification. The whole batch is then linked to its
        // parents, and every ancestor that complementDocumentParent reports as affected is marked
        // too.
        Collection<DocumentStatus> newDocumentStatus = new ArrayList<>(pending.size());
        for (DocumentClient documentClient : pending) {
            DocumentStatus documentStatus = new DocumentStatus(documentClient);
            mDocumentHolds.put(documentClient.cid, documentStatus);
            documentStatus.joinWatchNotify(outUnratifiedNotify);
            newDocumentStatus.add(documentStatus);
        }

        List<DocumentStatus> contagion = new ArrayList<>();
        complementDocumentParent(newDocumentStatus, contagion);

        for (DocumentStatus documentStatus : contagion)
            documentStatus.joinWatchNotify(outUnratifiedNotify);
    }

    /**
     * 补齐父级文档
     * @param newDocumentList 需要补全父级的文档列表
     * @param outContagionDocument 波及的父级文档节点, 可为 null
     */
    private synchronized void complementDocumentParent(Collection<DocumentStatus> newDocumentList, List<DocumentStatus> outContagionDocument) {
        // Works in rounds. Nodes at level 1 or with parentId <= 0 go under the root, and nodes
        // whose parent is indexed are linked at once. Unknown parent ids are gathered as keys in
        // pending (values start as null) and fetched in a single repository query.
        Map<Long, DocumentStatus> pending = null;
        for (DocumentStatus documentStatus : newDocumentList) {
            if (documentStatus.level == 1) {
                documentStatus.parent    = mRoot;
            }
            else if (documentStatus.parentId <= 0) {
                documentStatus.parent    = mRoot;
            }
            else {
                DocumentStatus parent = mDocumentHolds.get(documentStatus.parentId);
                if (parent == null) {
                    if (pending == null) {
                        pending = new HashMap<>();
                    }
                    pending.put(documentStatus.parentId, null);
                    continue;
                }
                else {
                    documentStatus.parent = parent;
                }
            }

            // After linking, the node is appended to every node on its parent chain until one with
            // no parent is reached, so an ancestor holds all of its descendants, not only direct
            // children. For C under B under A under the root, appendChild runs on B, A and the
            // root, and each call that returns true adds that ancestor to the affected list.
            DocumentStatus descendant = documentStatus;
            while ( (descendant = descendant.parent) != null ) {
                if (descendant.appendChild(documentStatus)) {
                    if (outContagionDocument != null)
                        outContagionDocument.add(descendant); // 添加波及的父级文档
                }
            }
        }

        if (pending != null) {
            // Second phase: fetched parents become indexed nodes and are stored as pending values,
            // while parents with localChange -2 are dropped from pending.
            List<DocumentClient> pendingParentList = mDocSync.mRepository.queryDocumentByDocumentCid(mDocSync.operateContext, pending.keySet());
            for (DocumentClient parent : pendingParentList) {
                if (parent.localChange == -2L) {
                    pending.remove(parent.cid);
                    continue;
                }
                DocumentStatus documentStatus = new DocumentStatus(parent);
                mDocumentHolds.put(parent.cid, documentStatus);
                pending.put(parent.cid, documentStatus);
            }

            for (DocumentStatus child : newDocumentList) {
                // Children still unlinked from the first phase are resolved here. A parent that
                // the query did not return, or that was skipped, makes the child fall back to the
                // root with a warning, and its id leaves pending.
                if (child.parent == null) {
                    DocumentStatus parent = mDocumentHolds.get(child.parentId);
                    if (parent == null) {
                        // 找不到父级文档, 关联到根文档
                        child.parent = mRoot;
                        pending.remove(child.parentId);
                        if (mDocSync.documentLogger().isPrintWarn())
                            mDocSync.documentLogger().warn(mDocSync.operateContext, "找不到父级文档，默认关联到根文档@" + child);
                    }
                    else {
                        child.parent = parent;
                    }

                    // A fetched parent has no parent of its own yet, so only this direct link is
                    // made here; the recursive call below links the fetched parents upward.
                    if (child.parent.appendChild(child)) {
                        if (outContagionDocument != null)
                            outContagionDocument.add(child.parent); // 添加波及的父级文档
                    }
                }
            }

            // The next round resolves the fetched parents' own parents. The recursion stops once a
            // round finds every parent already indexed, because pending then stays null.
            complementDocumentParent(pending.values(), outContagionDocument);
        }
    }

    void bindWatcher(Watcher watcher) {
        // The contains check keeps a watcher bound once, so notifyDocument calls it once per
        // batch.
        if (!mWatchers.contains(watcher)) {
            mWatchers.add(watcher);
        }
    }

    void unbindWatcher(Watcher watcher) {
        mWatchers.remove(watcher);
    }

    /**
     * 文档状态更新
     * @param modifiedDocumentList 已更新的的文档状态
     * @param changeParentList 变更父级的文档cid
     */
    void onDocumentUpload(List<DocumentClient> modifiedDocumentList, Collection<Long> changeParentList) {
        // Sets the upload flag on each held node and counts it once in childUpload on every
        // ancestor. Nodes whose cid is in changeParentList are instead detached from their old
        // chain and relinked under modified.parentId. Unheld documents stay in the list and are
        // built at the end, then watchers and UPLOAD listeners are told.
        Set<DocumentStatus> lively = new HashSet<>(modifiedDocumentList.size());

        Collection<DocumentStatus> changeParentStatusList = null;
        // An explicit iterator allows held entries to be removed while iterating, so the caller's
        // list is changed by this call.
        for (Iterator<DocumentClient> itr = modifiedDocumentList.iterator(); itr.hasNext();) {
            DocumentClient modifiedDocument = itr.next();
            DocumentStatus documentStatus = getDocumentStatus(modifiedDocument);
            if (documentStatus == null) {
                continue;
            }

            if (changeParentList != null && changeParentList.contains(documentStatus.cid)) {
                // 变更父级文档

                // 移除父级关联标记
                DocumentStatus ancestor = documentStatus;
                // The old chain must be walked before parent is cleared below, or the ancestors
                // that still hold this node could no longer be reached.
                while ((ancestor = ancestor.parent) != null) {
                    if (ancestor.removeChild(documentStatus)) {
                        ancestor.joinWatchNotify(lively);
                    }
                }
                // Clearing parent makes the node count as unlinked in complementDocumentParent's
                // second phase if its new parent has to be fetched.
                documentStatus.parent = null;
                documentStatus.parentId = modifiedDocument.parentId;

                // 新标记
                if (!documentStatus.upload) {
                    documentStatus.upload = true;
                    documentStatus.joinWatchNotify(lively);
                }

                if (changeParentStatusList == null) {
                    changeParentStatusList = new ArrayList<>();
                }
                changeParentStatusList.add(documentStatus);
            }
            else if (!documentStatus.upload) {
                // 新标记
                documentStatus.upload = true;
                documentStatus.joinWatchNotify(lively);

                DocumentStatus ancestor = documentStatus;
                while ((ancestor = ancestor.parent) != null) {
                    // An ancestor is marked only on its first uploading-pending descendant. For D
                    // under C under the root, C goes from 0 to 1 and is marked, while the root,
                    // already at 2, goes to 3 and is not.
                    ancestor.childUpload ++;
                    if (ancestor.childUpload == 1) {
                        ancestor.joinWatchNotify(lively);
                    }
                }
            }
            itr.remove(); // 已有状态的文档移出列表, 剩余的需要新建状态
        }


        /*
         * 为变更父级的文档补齐新的父节点
         */
        if (changeParentStatusList != null) {
            List<DocumentStatus> contagionDocument = new ArrayList<>();
            // The affected list holds ancestors on the new chain whose appendChild returned true,
            // so watchers also see their changed child set.
            complementDocumentParent(changeParentStatusList, contagionDocument);
            for (DocumentStatus documentStatus : contagionDocument) {
                documentStatus.joinWatchNotify(lively);
            }
        }

        // 补齐新增的文档状态（构建模型）
        if (! modifiedDocumentList.isEmpty()) {
            // The remaining entries have no node yet; their state comes from the
            // DocumentStatus(DocumentClient) constructor, and this method sets no upload flag or
            // counters for them.
            buildDocuments(modifiedDocumentList, lively);
        }

        // 通知监视器
        notifyDocument(lively);
        // notifyDocument returns early on an empty set, but stage listeners are called even when
        // nothing changed.
        notifyStatusStage(StatusStage.UPLOAD, lively);
    }

    void onDocumentUploading(List<DocumentClient> list, boolean onChangeFormStatus, Set<DocumentStatus> outUnratifiedNotify, boolean notify) {
        // Sets running to onChangeFormStatus and keeps childUploading on every ancestor in step.
        // Nothing happens when the flag already has that value, so repeated calls never double
        // count. For two children of P, starting both takes P to 1 (marked) and then 2; ending
        // them takes it to 1 and then 0 (marked).
        for (Iterator<DocumentClient> itr = list.iterator(); itr.hasNext();) {
            DocumentStatus documentStatus = getDocumentStatus(itr.next());
            if (documentStatus == null) {
                continue;
            }

            // A single running flag serves both upload and download progress; which ancestor
            // counter changes depends only on which handler is called.
            if (documentStatus.running != onChangeFormStatus) {
                documentStatus.running = onChangeFormStatus;
                documentStatus.joinWatchNotify(outUnratifiedNotify);

                DocumentStatus ancestor = documentStatus;
                while ((ancestor = ancestor.parent) != null) {

                    if (onChangeFormStatus) {
                        // 新标记
                        ancestor.childUploading ++;
                        if (ancestor.childUploading == 1) {
                            ancestor.joinWatchNotify(outUnratifiedNotify);
                        }
                    }
                    else {
                        // 移除标记
                        ancestor.childUploading --;
                        if (ancestor.childUploading == 0) {
                            ancestor.joinWatchNotify(outUnratifiedNotify);
                        }
                    }
                }
            }
            itr.remove(); // 已有状态的文档移出列表, 剩余的需要新建状态
        }

        if ( !list.isEmpty() ) {
            buildDocuments(list, outUnratifiedNotify);

            // Newly built nodes get running set directly, and their ancestors count them when it is set.
            for (DocumentClient documentClient : list) {
                DocumentStatus documentStatus = getDocumentStatus(documentClient);
                // 永远不会为空
                documentStatus.running = onChangeFormStatus;
                DocumentStatus ancestor = documentStatus;
                // Putting onChangeFormStatus in the loop condition means a new node set to not
                // running touches no ancestor, so nothing is decremented for a node that was never
                // counted.
                while (onChangeFormStatus && (ancestor = ancestor.parent) != null) {
                    ancestor.childUploading ++;
                    if (ancestor.childUploading == 1) {
                        ancestor.joinWatchNotify(outUnratifiedNotify);
                    }
                }
            }
        }

        // 通知监视器
        if (notify)
            notifyDocument(outUnratifiedNotify);
    }

    /**
     * 文档上传完成
     * @param uploadedDocument 已上传的文档
     * @param outUnratifiedNotify 渐进式记录未触发通知的状态变更文档节点
     * @param notify 是否立即通知监视器
     */
    void onDocumentUploaded(List<DocumentClient> uploadedDocument, Set<DocumentStatus> outUnratifiedNotify, boolean notify) {
        // Clears the upload and running flags on held nodes that are still flagged for upload and
        // lowers the ancestors' counters. Unflagged held nodes are only removed from the list, and
        // unheld documents are built at the end.
        for (Iterator<DocumentClient> itr = uploadedDocument.iterator(); itr.hasNext();) {
            DocumentStatus documentStatus = getDocumentStatus(itr.next());
            if (documentStatus == null) {
                continue;
            }

            // Only nodes still flagged for upload are cleared. Each ancestor drops its upload
            // counter, and its uploading counter when the node was running, and is notified when
            // either one reaches zero.
            if (documentStatus.upload) {
                documentStatus.upload = false;
                // The old running value is read before it is cleared, because it decides whether
                // the ancestors' uploading counter drops.
                boolean wasRunning = documentStatus.running;
                documentStatus.running = false; // 包含文档上传中进度的同步处理
                documentStatus.joinWatchNotify(outUnratifiedNotify);
                DocumentStatus ancestor = documentStatus;
                while ((ancestor = ancestor.parent) != null) {

                    ancestor.childUpload --;
                    if (wasRunning)
                        ancestor.childUploading --;

                    // Either counter at zero marks the ancestor. With childUpload 2 and
                    // childUploading 0 on P, a child that finishes while not running leaves
                    // childUpload 1 and childUploading 0, so P is marked.
                    if (ancestor.childUpload == 0 || ancestor.childUploading == 0) {
                        ancestor.joinWatchNotify(outUnratifiedNotify);
                    }
                }
            }
            itr.remove(); // 已有状态的文档移出列表, 剩余的需要新建状态
        }

        // 补齐新增的文档状态（构建模型）
        if ( !uploadedDocument.isEmpty() ) {
            buildDocuments(uploadedDocument, outUnratifiedNotify);
        }

        if (notify)
            notifyDocument(outUnratifiedNotify);

        // UPLOADED listeners run even when notify is false and receive the set gathered so far.
        notifyStatusStage(StatusStage.UPLOADED, outUnratifiedNotify);
    }

    /**
     * 文档延迟下载状态变更
     * @param allModified 已更新的的文档状态
     * @param changeParentList 变更父级的文档
     */
    void onDocumentLazyDownload(List<DocumentClient> allModified, Collection<Long> changeParentList) {
        // Same flow as onDocumentUpload, applied to the download flag and the childDownload
        // counters, ending with LAZY_DOWNLOAD listeners.
        Set<DocumentStatus> lively = new HashSet<>(allModified.size());

        Collection<DocumentStatus> changeParentStatusList = null;
        for (Iterator<DocumentClient> itr = allModified.iterator(); itr.hasNext();) {
            DocumentClient modifiedDocument = itr.next();
            DocumentStatus documentStatus = getDocumentStatus(modifiedDocument);
            if (documentStatus == null) {
                continue;
            }

            if (changeParentList != null && changeParentList.contains(documentStatus.cid)) {
                // 变更父级文档
                // 移除父级关联标记
                DocumentStatus ancestor = documentStatus;
                while ((ancestor = ancestor.parent) != null) {
                    if (ancestor.removeChild(documentStatus)) {
                        ancestor.joinWatchNotify(lively);
                    }
                }
                documentStatus.parent = null;
                documentStatus.parentId = modifiedDocument.parentId;

                // 新标记
                if (!documentStatus.download) {
                    documentStatus.download = true;
                    documentStatus.joinWatchNotify(lively);
                }

                if (changeParentStatusList == null) {
                    changeParentStatusList = new ArrayList<>();
                }
                changeParentStatusList.add(documentStatus);
            }
            else if (!documentStatus.download) {
                // 新标记
                documentStatus.download = true;
                documentStatus.joinWatchNotify(lively);

                DocumentStatus ancestor = documentStatus;
                while ((ancestor = ancestor.parent) != null) {
                    // As with uploads, only the first download-pending descendant, going from 0 to
                    // 1, marks an ancestor.
                    ancestor.childDownload ++;
                    if (ancestor.childDownload == 1) {
                        ancestor.joinWatchNotify(lively);
                    }
                }
            }
            itr.remove(); // 已有状态的文档移出列表, 剩余的需要新建状态
        }


        /*
         * 为变更父级的文档补齐新的父节点
         */
        if (changeParentStatusList != null) {
            List<DocumentStatus> contagionDocument = new ArrayList<>();
            complementDocumentParent(changeParentStatusList, contagionDocument);
            for (DocumentStatus documentStatus : contagionDocument) {
                documentStatus.joinWatchNotify(lively);
            }
        }

        // 补齐新增的文档状态（构建模型）
        if ( !allModified.isEmpty() ) {
            buildDocuments(allModified, lively);
        }

        // 通知监视器
        notifyDocument(lively);

        notifyStatusStage(StatusStage.LAZY_DOWNLOAD, lively);
    }

    void onDocumentLazyDownloading(List<DocumentClient> lazyDownloadDocument, boolean onChangeFormStatus, Set<DocumentStatus> outUnratifiedNotify, boolean notify) {
        // Same flow as onDocumentUploading, but for childDownloading on the ancestors; no stage
        // listener is called.
        for (Iterator<DocumentClient> itr = lazyDownloadDocument.iterator(); itr.hasNext();) {
            DocumentStatus documentStatus = getDocumentStatus(itr.next());
            if (documentStatus == null) {
                continue;
            }

            if (documentStatus.running != onChangeFormStatus) {
                documentStatus.running = onChangeFormStatus;
                documentStatus.joinWatchNotify(outUnratifiedNotify);

                DocumentStatus ancestor = documentStatus;
                while ((ancestor = ancestor.parent) != null) {
                    if (onChangeFormStatus) {
                        // 新标记
                        ancestor.childDownloading ++;
                        if (ancestor.childDownloading == 1) {
                            ancestor.joinWatchNotify(outUnratifiedNotify);
                        }
                    }
                    else {
                        // 移除标记
                        ancestor.childDownloading --;
                        if (ancestor.childDownloading == 0) {
                            ancestor.joinWatchNotify(outUnratifiedNotify);
                        }
                    }
                }
            }
            itr.remove(); // 已有状态的文档移出列表, 剩余的需要新建状态
        }

        if ( !lazyDownloadDocument.isEmpty() ) {
            buildDocuments(lazyDownloadDocument, outUnratifiedNotify);

            for (DocumentClient documentClient : lazyDownloadDocument) {
                DocumentStatus documentStatus = getDocumentStatus(documentClient);
                // 永远不会为空
                documentStatus.running = onChangeFormStatus;
                DocumentStatus ancestor = documentStatus;
                // As on the upload side, a new node that is not running adds nothing to any
                // ancestor count.
                while (onChangeFormStatus && (ancestor = ancestor.parent) != null) {
                    ancestor.childDownloading ++;
                    if (ancestor.childDownloading == 1) {
                        ancestor.joinWatchNotify(outUnratifiedNotify);
                    }
                }
            }
        }

        // 通知监视器
        if (notify)
            notifyDocument(outUnratifiedNotify);
    }

    /**
     * 文档下载完成
     * @param downloadedDocument 已 下载/更新 的文档状态
     * @param changeParentList 变更父级的文档
     * @param outUnratifiedNotify 渐进式记录未触发通知的状态变更文档节点
     * @param notify 是否立即通知监视器
     */
    void onDocumentDownloaded(List<DocumentClient> downloadedDocument, Collection<Long> changeParentList, Set<DocumentStatus> outUnratifiedNotify, boolean notify) {
        // Clears the download and running flags and lowers the ancestors' counters; a parent
        // change detaches and relinks the node instead. When notify is true, held nodes are
        // cleared and marked even if their download flag was already false.
        Collection<DocumentStatus> changeParentStatusList = null;
        for (Iterator<DocumentClient> itr = downloadedDocument.iterator(); itr.hasNext();) {
            DocumentClient modifiedDocument = itr.next();
            DocumentStatus documentStatus = getDocumentStatus(modifiedDocument);
            if (documentStatus == null) {
                continue;
            }

            if (changeParentList != null && changeParentList.contains(documentStatus.cid)) {
                // 变更父级文档
                // 移除父级关联标记
                DocumentStatus ancestor = documentStatus;
                while ((ancestor = ancestor.parent) != null) {
                    if (ancestor.removeChild(documentStatus)) {
                        ancestor.joinWatchNotify(outUnratifiedNotify);
                    }
                }
                documentStatus.parent = null;
                documentStatus.parentId = modifiedDocument.parentId;

                // 新标记
                if (documentStatus.download || notify) {
                    documentStatus.download = false;
                    documentStatus.running = false; // 包含文档下载中进度的同步处理
                    documentStatus.joinWatchNotify(outUnratifiedNotify);
                }

                if (changeParentStatusList == null) {
                    changeParentStatusList = new ArrayList<>();
                }
                changeParentStatusList.add(documentStatus);
            }
            else if (documentStatus.download || notify) {
                // Both old flags are read before clearing, since each one decides whether its
                // counter drops. With P at childDownload 1 and childDownloading 0, a child that
                // had download set but was not running takes childDownload to 0, and P is marked.
                boolean wasDownload = documentStatus.download;
                boolean wasRunning = documentStatus.running;
                documentStatus.download = false;
                documentStatus.running = false; // 包含文档下载中进度的同步处理
                documentStatus.joinWatchNotify(outUnratifiedNotify);
                DocumentStatus ancestor = documentStatus;
                while ((ancestor = ancestor.parent) != null) {

                    if (wasDownload && ancestor.childDownload > 0) // 避免计数为负
                        ancestor.childDownload --;
                    if (wasRunning && ancestor.childDownloading > 0) // 避免计数为负
                        ancestor.childDownloading --;

                    if (ancestor.childDownload == 0 || ancestor.childDownloading == 0) {
                        ancestor.joinWatchNotify(outUnratifiedNotify);
                    }
                }
            }
            itr.remove(); // 已有状态的文档移出列表, 剩余的需要新建状态
        }


        /*
         * 为变更父级的文档补齐新的父节点
         */
        if (changeParentStatusList != null) {
            List<DocumentStatus> contagionDocument = new ArrayList<>();
            complementDocumentParent(changeParentStatusList, contagionDocument);
            for (DocumentStatus documentStatus : contagionDocument) {
                documentStatus.joinWatchNotify(outUnratifiedNotify);
            }
        }

        // 补齐新增的文档状态（构建模型）
        if ( !downloadedDocument.isEmpty() ) {
            buildDocuments(downloadedDocument, outUnratifiedNotify);
        }

        if (notify)
            notifyDocument(outUnratifiedNotify);

        // DOWNLOADED listeners run whatever the notify flag is.
        notifyStatusStage(StatusStage.DOWNLOADED, outUnratifiedNotify);
    }

    void onDocumentDelete(List<DocumentClient> deleteDocument) {
        // Removes each deleted node from the index and detaches it from every ancestor, marking
        // each ancestor whether or not removeChild changed anything. Only DELETED stage listeners
        // are called here; notifyDocument is not.
        Set<DocumentStatus> outUnratifiedNotify = new HashSet<>(deleteDocument.size());
        for (DocumentClient documentClient : deleteDocument) {
            DocumentStatus documentStatus = mDocumentHolds.remove(documentClient.cid);
            if (documentStatus == null) {
                // 未持有状态的文档, 构建临时状态用于通知
                outUnratifiedNotify.add(new DocumentStatus(documentClient));
                continue;
            }
            documentStatus.joinWatchNotify(outUnratifiedNotify);

            DocumentStatus ancestor = documentStatus;
            while ((ancestor = ancestor.parent) != null) {
                ancestor.removeChild(documentStatus);
                ancestor.joinWatchNotify(outUnratifiedNotify);
            }
        }

        notifyStatusStage(StatusStage.DELETED, outUnratifiedNotify);
    }

    /**
     * 获取文档节点
     * @param documentClient 查询的文档
     * @see #getDocumentStatus(long)
     */
    private DocumentStatus getDocumentStatus(DocumentClient documentClient) {
        // Looks only in the index, so the root, which is never stored there, is not found by this
        // lookup.
        return mDocumentHolds.get(documentClient.cid);
    }

    /**
     * 通知监视器
     */
    void notifyDocument(Set<DocumentStatus> outUnratifiedNotify) {
        // An empty set calls no watcher. An exception from one watcher is printed and swallowed,
        // so the watchers after it are still called.
        if (outUnratifiedNotify.isEmpty()) return;

        for (Watcher watcher : mWatchers) {
            try {
                watcher.onDocumentLively(outUnratifiedNotify);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyStatusStage(StatusStage stage, Set<DocumentStatus> status) {
        // No empty check here, so stage listeners are called even for an empty set; exceptions are
        // handled one listener at a time, as in notifyDocument.
        for (StatusStageListener listener : mStatusStageListeners) {
            try {
                listener.onStatusStageChange(stage, status);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public RootWatcher createRootWatcher() {
        // The factories only build watchers bound to this manager; none of them calls bindWatcher.
        return new RootWatcher(this);
    }

    public SingleWatcher createSingleWatcher() {
        return new SingleWatcher(this);
    }

    public MultiWatcher createMultiWatcher() {
        return new MultiWatcher(this);
    }

    public TypeWatcher createTypeWatcher() {
        return new TypeWatcher(this);
    }

    /**
     * 单文档快速获取
     */
    public synchronized DocumentStatus getDocumentStatus(long cid) {
        // The list overload removes held cids from the list it is given, which is why a throwaway
        // list is passed. The result is null after shutdown or when neither the index nor the
        // repository has the cid.
        List<Long> cidList = new ArrayList<>(1);
        cidList.add(cid);
        List<DocumentStatus> documentStatusList = getDocumentStatus(cidList);
        return documentStatusList != null && !documentStatusList.isEmpty() ? documentStatusList.get(0) : null;
    }

    /**
     * 快速返回给定的文档节点
     * <p>已持有状态的cid会从传入的集合中移除</p>
     * @param docCidList 请求的文档列表
     * @return 返回文档列表, 已关闭时返回 null
     */
    public synchronized List<DocumentStatus> getDocumentStatus(Collection<Long> docCidList) {
        // Callers must handle null, since after shutdown no lookup or query is made.
        if (mDocSync.isShutdown()) {
            return null; // 保护机制
        }

        if (mDocSync.documentLogger().isPrintDebug())
            mDocSync.documentLogger().debug(mDocSync.operateContext, "获取文档状态@" + docCidList);

        List<DocumentStatus> documentList = new ArrayList<>();
        for (Iterator<Long> itr = docCidList.iterator(); itr.hasNext();) {
            DocumentStatus documentStatus;
            Long cid = itr.next();
            // The root is checked first because it is never stored in the index.
            if (cid == mRoot.cid) {
                documentStatus = mRoot;
            }
            else {
                documentStatus = mDocumentHolds.get(cid);
            }

            if (documentStatus != null) {
                documentList.add(documentStatus);
                // Removing held cids leaves docCidList with only the cids to query, so the
                // caller's collection must be mutable and is changed by this call.
                itr.remove();
            }
        }

        // 查询未持有状态的文档
        List<DocumentClient> queryDocument = mDocSync.mRepository.queryDocumentByDocumentCid(mDocSync.operateContext, docCidList);
        for (DocumentClient documentClient : queryDocument) {
            documentList.add(new DocumentStatus(documentClient));
        }

        return documentList;
    }

    void updateDocument(DocumentClient document) {
        // Only held nodes are updated in place; unheld documents are ignored, and no watcher is
        // notified.
        DocumentStatus documentStatus = mDocumentHolds.get(document.cid);
        if (documentStatus != null) {
            documentStatus.update(document);
        }
    }

    void updateDocuments(List<DocumentClient> document) {
        for (DocumentClient client : document) {
            updateDocument(client);
        }
    }

    void onResolveConflict(DocumentClient documentClient) {
    }
}
