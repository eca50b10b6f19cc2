/*
 * Chapter view handed to the reader as an IBookChapter, carrying volume details, text and word
 * count. Equality and hashing use only chapterId, so it must be set before either is called.
 */
package com.weldalin.mogu.data.pov;

import com.sellarel.reader.model.IBookChapter;

/**
 * 作品章节
 */
public class BookChapterPov implements IBookChapter {
    public Long volumeId;
    public String volumeName;
    public Long chapterId;
    public String chapterName;

    public String content;
    public Integer wordCount; // 字数

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BookChapterPov)) {
            return false;
        }

        final BookChapterPov other = (BookChapterPov) o;
        return this.chapterId.equals(other.chapterId);
    }

    @Override
    public int hashCode() {
        return chapterId.hashCode();
    }

    @Override
    public String toString() {
        return "BookChapterPov{" +
                "chapterId=" + chapterId +
                ", chapterName='" + chapterName + '\'' +
                '}';
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getChapterId() {
        // The reader takes ids as strings, so the Long is rendered in decimal, e.g. 42 becomes
        // "42"; a null id throws here.
        return chapterId.toString();
    }

    @Override
    public String getChapterName() {
        return chapterName;
    }
}
