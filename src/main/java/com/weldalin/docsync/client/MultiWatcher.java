/*
 * Watches a caller-chosen list of cids: each lively batch is filtered down to the nodes in that
 * list, and any matches go to the listener. init, addDoc and delDoc return this for chaining, and
 * fetchCurrentStatus pulls the current nodes on demand.
 */
package com.weldalin.docsync.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 监视多个文档
 */
public class MultiWatcher extends Watcher {
    private SingleWatchListener mListener;
    /**
     * Duplicates are allowed. Adding 7 twice and then calling delDoc(7) leaves one 7, because
     * remove drops the first match while removeAll drops all of them.
     */
    private List<Long> mDocCidList = new ArrayList<>();

    MultiWatcher(DocumentStatusManager statusManager) {
        super(statusManager);
    }

    public MultiWatcher init(SingleWatchListener listener) {
        mListener = listener;
        return this;
    }

    public MultiWatcher addDoc(long docCid) {
        mDocCidList.add(docCid);
        return this;
    }

    public MultiWatcher addDoc(long... docCid) {
        for (long i : docCid) {
            mDocCidList.add(i);
        }
        return this;
    }

    public MultiWatcher addDoc(List<Long> docCidList) {
        mDocCidList.addAll(docCidList);
        return this;
    }

    public MultiWatcher delDoc(long docCid) {
        // The long argument boxes to Long, so List.remove(Object) is chosen and not remove(int
        // index).
        mDocCidList.remove(docCid);
        return this;
    }

    public MultiWatcher delDoc(long... docCid) {
        for (long i : docCid) {
            mDocCidList.remove(i);
        }
        return this;
    }

    public MultiWatcher delDoc(List<Long> docCidList) {
        mDocCidList.removeAll(docCidList);
        return this;
    }

    public List<DocumentStatus> fetchCurrentStatus() {
        // 查询会移除已持有的cid, 传入副本以保留监视列表
        return mStatusManager.getDocumentStatus(mDocCidList == null ? null : new ArrayList<>(mDocCidList));
    }

    @Override
    public void destroy() {
        super.destroy();
        // After destroy, onDocumentLively returns at its listener null check before it reaches the
        // cleared list.
        mDocCidList = null;
        mListener = null;
    }

    @Override
    void onDocumentLively(Collection<DocumentStatus> lively) {
        if (mListener == null) {
            return;
        }

        List<DocumentStatus> result = null;
        for (DocumentStatus status : lively) {
            // The result list is created only on the first match, so the listener is not called
            // for batches that touch none of the watched cids.
            if (mDocCidList.contains(status.cid)) {
                if (result == null) {
                    result = new ArrayList<>(mDocCidList.size());
                }
                result.add(status);
            }
        }

        if (result != null) {
            mListener.onWatchLively(result);
        }
    }

    public interface SingleWatchListener {
        void onWatchLively(List<DocumentStatus> document);
    }
}
