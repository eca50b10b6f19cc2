/*
 * Callbacks through which PageController reports chapter switches, page turns and chapter load
 * failures to its host.
 */
package com.sellarel.reader;

import com.sellarel.reader.model.IBookChapter;

public interface IChapterChangeListener {
    /**
     * 翻滚章节
     */
    void onTurnChapter(IBookChapter chapter, int turnChapterType);

    /**
     * 翻页
     */
    void onTurnPage();

    /**
     * 加载章节失败
     */
    void onLoadChapterFail(Exception e);
}
