/*
 * Tracks the status of one document, chosen by its cid, and reports it to a single listener. A
 * status arrives in one of two ways: the manager pushes a batch of lively documents through
 * onDocumentLively, or refreshStatus pulls it from the manager. Either way the latest status is
 * stored and the listener is called unless listening is paused. Pausing only holds back
 * notifications, and resuming replays the stored status once if one exists.
 */
package com.weldalin.docsync.client;

import java.util.Collection;

/**
 * 监听具体文档状态
 */
public class SingleWatcher extends Watcher {
    /** 监听文档主键 */
    private long mDocCid;
    /** 文档状态 */
    private DocumentStatus mDocumentStatus;

    /**
     * Set by pauseListen. While true, new statuses are still stored but the listener is not
     * called.
     */
    private boolean mIsPauseListen;

    private SingleWatchListener mListener;

    SingleWatcher(DocumentStatusManager statusManager) {
        super(statusManager);
    }

    /**
     * Returns this so creation and setup can chain. Calling it again switches the watched cid but
     * keeps any status already stored.
     */
    public SingleWatcher init(long docCid, SingleWatchListener listener) {
        mDocCid = docCid;
        mListener = listener;
        return this;
    }

    public boolean isIsPauseListen() {
        return mIsPauseListen;
    }

    public void pauseListen() {
        mIsPauseListen = true;
    }

    /**
     * The flag is read before it is cleared, so the replay happens only when leaving a pause with
     * a stored status. Resuming when not paused notifies nothing.
     */
    public void resumeListen() {
        if (mIsPauseListen && mDocumentStatus != null) {
            notifyWatchLively();
        }
        mIsPauseListen = false;
    }

    public SingleWatcher refreshStatus() {
        try {
            // After destroy the manager field is null, so this call throws a NullPointerException.
            // The catch turns a late refresh into a plain return. A null status leaves the
            // previous one in place and notifies nothing.
            DocumentStatus documentStatus = mStatusManager.getDocumentStatus(mDocCid);
            if (documentStatus != null) {
                mDocumentStatus = documentStatus;
                if (!mIsPauseListen) {
                    notifyWatchLively();
                }
            }
        } catch (NullPointerException e) {
            // 已销毁时状态管理器为空
        }
        return this;
    }

    public SingleWatcher refreshStatusAsync() {
        // Runs on the single executor thread shared by all watchers, so async refreshes from every
        // watcher run one at a time in the order they were submitted.
        mExecutor.execute(this::refreshStatus);
        return this;
    }

    private void notifyWatchLively() {
        // The local copy keeps the null check and the call on the same reference even if destroy
        // clears the field in between.
        SingleWatchListener listener = mListener;
        if (listener != null) {
            listener.onWatchLively(mDocumentStatus);
        }
    }

    @Override
    public void destroy() {
        // Unbinds from the manager first, then clears the cid, listener and stored status, so
        // resumeListen after destroy replays nothing.
        super.destroy();
        mDocCid = 0;
        mListener = null;
        mDocumentStatus = null;
    }

    /**
     * 文档操作状态部份文档发生了激活
     *
     * @param documentStatuses 激活的文档
     */
    @Override
    void onDocumentLively(Collection<DocumentStatus> documentStatuses) {
        for (DocumentStatus documentStatus : documentStatuses) {
            // Only the first status in the batch with the watched cid is used. The break skips any
            // later status for the same cid in that batch.
            if (documentStatus.cid == mDocCid) {
                // 文档操作状态激活
                mDocumentStatus = documentStatus;
                if (!mIsPauseListen) {
                    notifyWatchLively();
                }
                break;
            }
        }
    }

    /**
     * 监听主文档状态
     */
    public interface SingleWatchListener {
        /**
         * 当前文档状态激活
         *
         * @param documentStatus 文档状态
         */
        void onWatchLively(DocumentStatus documentStatus);
    }
}
