/*
 * Calls a listener with no arguments whenever a pushed batch holds at least one document whose
 * type is in the watched types. Nothing is reported until watch supplies the types, and each batch
 * gives at most one call however many documents match.
 */
package com.weldalin.docsync.client;

import java.util.Collection;

/**
 * 根据实体型别监听文档操作状态
 */
public class TypeWatcher extends Watcher {
    private Integer[] mTypes;
    private TypeWatchListener mListener;

    TypeWatcher(DocumentStatusManager statusManager) {
        super(statusManager);
    }

    public TypeWatcher watch(Integer[] types, TypeWatchListener listener) {
        mTypes = types;
        mListener = listener;
        return this;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clears only the listener. The types array stays, but onRootLively then finds no listener
        // and does nothing.
        mListener = null;
    }

    @Override
    void onDocumentLively(Collection<DocumentStatus> documentStatuses) {
        if (mTypes != null) {
            for (DocumentStatus documentStatus : documentStatuses) {
                for (Integer type : mTypes) {
                    if (documentStatus.type == type) {
                        // 监听文档状态发生激活
                        onRootLively();
                        // Returning on the first match stops both loops, so one batch reaches the
                        // listener only once.
                        return;
                    }
                }
            }
        }
    }

    private void onRootLively() {
        // The local copy keeps the null check and the call on the same reference even if destroy
        // clears the field in between.
        TypeWatchListener listener = mListener;
        if (listener == null) return;
        listener.onWatchLively();
    }

    /**
     * 监听主文档状态
     */
    public interface TypeWatchListener {
        /**
         * 当前文档状态激活
         */
        void onWatchLively();
    }
}
