/*
 * Adds the chapter's text to the id-and-title contract it extends.
 */
package com.sellarel.reader.model;

public interface IBookChapter extends IBookChapterMark {
    String getContent();
}
