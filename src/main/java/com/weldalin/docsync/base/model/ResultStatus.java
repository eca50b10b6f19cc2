package com.weldalin.docsync.base.model;

/**
 * Per-document special status in a result (null status means normal).
 */
public class ResultStatus {
    /** 云端文档丢失 */
    public static final int DOCUMENT_LOSE = 1;
    /** 差量补丁不匹配 */
    public static final int DIFF_PATCH_NO_MATCH = 2;
}
