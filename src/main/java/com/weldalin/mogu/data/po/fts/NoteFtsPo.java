/*
 * Row shape for the note full-text table, keyed by noteId with its searchable content.
 */
package com.weldalin.mogu.data.po.fts;

/**
 * 灵感-全文搜索
 */
public class NoteFtsPo {
    public static final String TABLE_NAME = "noteFts";

    public Long noteId;
    public String content;
}
