/*
 * Public-field data holder for one old backup chapter, including its word count and sort value.
 */
package com.weldalin.mogu.data.dto.backup;

public class OldBackupBookChapter {
    public String chapterTitle;
    public String content;
    public long wordsCount;
    public int sort;
}
