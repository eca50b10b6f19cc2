package com.weldalin.docsync.client;

import java.util.Set;

/**
 * 监听文档操作状态分期 - 改变时激活
 */
public interface StatusStageListener {
    /**
     * 激活文档状态
     *
     * @param stage 分期
     * @param changedDocumentStatuses 改变了状态的文档集合
     */
    void onStatusStageChange(StatusStage stage, Set<DocumentStatus> changedDocumentStatuses);
}
