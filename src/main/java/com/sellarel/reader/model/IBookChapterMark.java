/*
 * Minimal chapter identity: a title plus an id held as a String.
 */
package com.sellarel.reader.model;

public interface IBookChapterMark {

    /**
     * 章节标题
     *
     * @return
     */
    String getChapterName();

    /**
     * 章节Id
     *
     * @return
     */
    String getChapterId();
}
