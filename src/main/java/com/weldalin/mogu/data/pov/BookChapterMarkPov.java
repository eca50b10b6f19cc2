/*
 * Bookmark entry for the reader model, exposing a chapter's id and name through IBookChapterMark.
 */
package com.weldalin.mogu.data.pov;

import com.sellarel.reader.model.IBookChapterMark;

/**
 * 书签章节
 */
public class BookChapterMarkPov implements IBookChapterMark {
    public String chapterId;
    public String chapterName;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BookChapterMarkPov)) {
            return false;
        }

        final BookChapterMarkPov other = (BookChapterMarkPov) o;
        // Identity is the chapter id alone, so two marks with the same id but different names are
        // equal. chapterId must be non-null here and in hashCode, or they throw
        // NullPointerException.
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
    public String getChapterId() {
        return chapterId;
    }

    @Override
    public String getChapterName() {
        return chapterName;
    }
}
