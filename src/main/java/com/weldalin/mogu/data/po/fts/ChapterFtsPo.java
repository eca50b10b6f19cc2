/*
 * Row shapes for the chapter full-text table named by TABLE_NAME; Search adds the offsets and
 * snippet text returned with a match.
 */
package com.weldalin.mogu.data.po.fts;

/**
 * 章节-全文搜索
 */
public class ChapterFtsPo {
    public static final String TABLE_NAME = "chapterFts";

    public Long bookId;
    public Long volumeId;
    public Long chapterId;
    public String title;
    public String content;

    public static class Search extends ChapterFtsPo {
        public String offsets;
        public String snippet; // 关键字索引结果
    }
}
