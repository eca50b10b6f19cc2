/*
 * Reports the synthetic root's aggregate state. The getters read the root's flags and counters
 * straight from the manager, and every lively batch, whatever it holds, sends the root's running
 * state to the listener.
 */
package com.weldalin.docsync.client;

import java.util.Collection;

/**
 * 监视根文档的同步状态
 */
public class RootWatcher extends Watcher {
    private RootWatchListener mListener;

    RootWatcher(DocumentStatusManager statusManager) {
        super(statusManager);
    }

    public RootWatcher init(RootWatchListener listener) {
        mListener = listener;
        return this;
    }

    public RootWatcher refresh() {
        // init must have set a listener first; this pushes the current state without waiting for
        // an event.
        mListener.onWatchLively(this, isRunning());
        return this;
    }

    public boolean isRunning() {
        return mStatusManager.mRoot.isRunning(true);
    }

    public boolean isNeedUpload() {
        return mStatusManager.mRoot.isUpload(true);
    }

    public boolean isNeedDownload() {
        return mStatusManager.mRoot.isDownload(true);
    }

    public int getUploadCount() { return mStatusManager.mRoot.childUpload; }
    public int getChildUploading() { return mStatusManager.mRoot.childUploading; }
    public int getChildDownload() { return mStatusManager.mRoot.childDownload; }
    public int getChildDownloading() { return mStatusManager.mRoot.childDownloading; }

    @Override
    public void destroy() {
        super.destroy();
        mListener = null;
    }

    @Override
    void onDocumentLively(Collection<DocumentStatus> lively) {
        // The local copy means a destroy between the null check and the call cannot null the
        // listener.
        RootWatchListener listener = mListener;
        if (listener == null) {
            return;
        }
        listener.onWatchLively(this, isRunning());
    }

    public interface RootWatchListener {
        void onWatchLively(RootWatcher watcher, boolean isRootRunning);
    }
}
