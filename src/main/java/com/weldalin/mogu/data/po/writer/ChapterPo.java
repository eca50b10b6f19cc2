/*
 * Chapter record for the chapters table, tied to a book and volume, with text, word count,
 * timestamps, trash time and sort order.
 */
package com.weldalin.mogu.data.po.writer;

/**
 * 章节
 */
public class ChapterPo {
    public static final String TABLE_NAME = "chapters";

    public long id;

    public Long bookId;
    public Long volumeId;

    public String title;
    public String content;
    public Integer wordCount;

    public Long createdAt;
    public Long updatedAt;
    public Long trashedAt;
    public Integer sort; // 排序号
}
