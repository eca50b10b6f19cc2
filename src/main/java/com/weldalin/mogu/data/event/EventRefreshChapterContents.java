/*
 * Event carrying an optional array of ids; receivers ask hasDelete whether an id is among them.
 */
package com.weldalin.mogu.data.event;

import java.util.Arrays;

public class EventRefreshChapterContents {
    private long[] deletes;

    private EventRefreshChapterContents() {
    }

    /**
     * 刷新
     */
    public static EventRefreshChapterContents refresh() {
        // deletes stays null here, so hasDelete returns false for every id.
        return new EventRefreshChapterContents();
    }

    /**
     * 删除
     * @param ids 要删除的Id数组
     */
    public static EventRefreshChapterContents delete(long[] ids) {
        EventRefreshChapterContents event = new EventRefreshChapterContents();
        // The array is stored as given, not copied, so later changes by the caller show through.
        event.deletes = ids;
        return event;
    }

    public boolean hasDelete(long id) {
        if (deletes == null) {
            return false;
        }
        // A null array from refresh or delete(null) makes this return false.
        return Arrays.binarySearch(deletes, id) >= 0;
    }
}
