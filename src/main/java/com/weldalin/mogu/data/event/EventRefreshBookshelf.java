/*
 * Event carrying an optional array of ids; receivers ask hasDelete whether an id is among them.
 */
package com.weldalin.mogu.data.event;

import java.util.Arrays;

public class EventRefreshBookshelf {
    private long[] deletes;

    private EventRefreshBookshelf() {
    }

    /**
     * 刷新
     */
    public static EventRefreshBookshelf refresh() {
        return new EventRefreshBookshelf();
    }

    /**
     * 删除
     * @param ids 要删除小说的Id数组
     */
    public static EventRefreshBookshelf delete(long[] ids) {
        EventRefreshBookshelf event = new EventRefreshBookshelf();
        if (ids != null) {
            // The array is cloned before sorting so the caller's array is not reordered, and
            // binary search gets sorted input: {9,3} becomes {3,9}, so hasDelete(9) is true and
            // hasDelete(5) is false.
            ids = ids.clone();
            Arrays.sort(ids);
        }
        event.deletes = ids;
        return event;
    }

    public boolean hasDelete(long bookId) {
        // refresh and delete(null) both leave deletes null, so no id counts as deleted.
        if (deletes == null) {
            return false;
        }
        return Arrays.binarySearch(deletes, bookId) >= 0;
    }
}
