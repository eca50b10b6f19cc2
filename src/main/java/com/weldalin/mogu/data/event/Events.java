/*
 * Static helpers that publish events on the shared RxBus instance, each one going through post.
 */
package com.weldalin.mogu.data.event;

import com.sellarel.fdroid.utils.RxBus;

public class Events {

    public static void post(Object event) {
        RxBus.get().post(event);
    }
    /**
     * Refresh helpers post events with no delete ids, so hasDelete on them answers false for any
     * id.
     */
    public static void postBookshelfRefresh() {
        post(EventRefreshBookshelf.refresh());
    }
    public static void postChapterContentsRefresh() {
        post(EventRefreshChapterContents.refresh());
    }
    public static void postSettingContentsRefresh() {
        post(EventRefreshSettingContents.refresh());
    }
    public static void postOutlineRefresh() {
        post(EventRefreshOutline.refresh());
    }
    public static void postNotebookRefresh() {
        post(EventRefreshNotebook.refresh());
    }
    public static void postNotebookDelete(long id) {
        // The single id goes into a one-element array, which binary search handles for any id.
        post(EventRefreshNotebook.delete(new long[] {id}));
    }
    public static void postProfileUpdated() {
        post(new EventSelfProfileChange());
    }
}
