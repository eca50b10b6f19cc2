package com.weldalin.docsync.client;

/**
 * 文档操作状态分期
 */
public enum StatusStage {
    /** 待上传 */
    UPLOAD,
    /** 已上传 */
    UPLOADED,
    /** 待延迟下载 */
    LAZY_DOWNLOAD,
    /** 已下载 */
    DOWNLOADED,
    /** 已删除 */
    DELETED;

    /**
     * 该分期是否可能影响文档数量变化
     *
     * @return 影响文档数量: true - 是; false - 否;
     */
    public boolean maybeDocumentCountChange() {
        // UPLOADED and LAZY_DOWNLOAD never change the count; only UPLOAD, DOWNLOADED and DELETED
        // may.
        return this == UPLOAD || this == DOWNLOADED || this == DELETED;
    }
}
