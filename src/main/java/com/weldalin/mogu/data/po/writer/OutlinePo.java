/*
 * Outline record for the outlines table, tied to one book, with text, word count, timestamps,
 * trash time and sort order.
 */
package com.weldalin.mogu.data.po.writer;

/**
 * 大纲
 */
public class OutlinePo {
    public static final String TABLE_NAME = "outlines";

    public long id;

    public Long bookId;
    public String title;
    public String content;
    public Integer wordCount;

    public Long createdAt;
    public Long updatedAt;
    public Long trashedAt;
    public Integer sort; // 排序号
}
