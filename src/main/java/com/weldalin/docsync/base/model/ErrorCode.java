package com.weldalin.docsync.base.model;

/**
 * Result error codes. SUCCESS is 0, what an unset result field reads; codes from 2000 are the
 * client's (DocSyncClient turns them into ClientDocSyncException).
 */
public class ErrorCode {
    public static final int SUCCESS = 0;
    /** 未注册的文档类型或属性 */
    public static final int DOC_UNREGISTER = 1001;
    /** 操作错误 */
    public static final int OPERATE_ERROR = 1002;
    /** 多端并发操作 */
    public static final int SERVER_MULTI_OPERATE = 1003;
    /** 同步受限 */
    public static final int SERVER_SYNC_LIMIT = 1004;
    /** 客户端序列号失效 */
    public static final int CLIENT_SEQUENCE_INVALID = 2001;
    /** 文档未建立追踪关系 */
    public static final int CLIENT_DOC_NOT_TRACE = 2002;
}
