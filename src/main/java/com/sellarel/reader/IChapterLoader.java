/*
 * Supplies the table of contents and chapter bodies by id; PageController calls both only from its
 * single background thread.
 */
package com.sellarel.reader;

import com.sellarel.reader.model.IBookChapter;
import com.sellarel.reader.model.IBookChapterMark;

import java.util.List;

public interface IChapterLoader {
    /**
     * 获取目录
     */
    List<IBookChapterMark> getContents();

    /**
     * 获取章节内容
     */
    List<IBookChapter> getChapters(List<String> chapterIdList);
}
