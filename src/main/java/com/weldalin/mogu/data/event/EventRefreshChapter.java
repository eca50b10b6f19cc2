/*
 * Event carrying one chapter id, set in the constructor and left as a public mutable field.
 */
package com.weldalin.mogu.data.event;

public class EventRefreshChapter {
    public long chapterId;

    public EventRefreshChapter(long chapterId) {
        this.chapterId = chapterId;
    }
}
