package com.weldalin.docsync.base.model;

/**
 * Local document status. Below 100 a document still downloads (the DAO's status < 100 queries).
 */
public class StatusCode {
    public static final int NORMAL = 0;
    /** 冲突 */
    public static final int CONFLICT = 1;
}
