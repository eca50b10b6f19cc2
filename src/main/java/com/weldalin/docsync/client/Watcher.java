/*
 * Base class for document status watchers. Each watcher binds itself to the DocumentStatusManager
 * when constructed and unbinds in destroy, and subclasses get batches of lively statuses through
 * onDocumentLively. All watchers share one static single-thread executor for background work.
 */
package com.weldalin.docsync.client;

import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 文档操作状态活跃监听
 */
public abstract class Watcher {
    /** 队列执行器 */
    static final Executor mExecutor = Executors.newSingleThreadExecutor();

    /** 状态管理器 */
    DocumentStatusManager mStatusManager;

    /**
     * The bind happens here, before the subclass constructor body runs and before init or watch
     * configures the watcher.
     */
    Watcher(DocumentStatusManager statusManager) {
        mStatusManager = statusManager;
        statusManager.bindWatcher(this);
    }

    /**
     * 清除所有监听数据
     */
    public void destroy() {
        DocumentStatusManager statusManager = mStatusManager;
        // The field is nulled after unbinding, so a second destroy does nothing.
        if (statusManager != null) {
            statusManager.unbindWatcher(this);
            mStatusManager = null;
        }
    }

    /**
     * 文档操作状态部份文档发生了激活
     *
     * @param documentStatuses 激活的文档
     */
    abstract void onDocumentLively(Collection<DocumentStatus> documentStatuses);
}
