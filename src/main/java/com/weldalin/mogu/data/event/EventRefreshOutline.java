/*
 * Event carrying an optional array of ids; receivers check single ids through hasDelete.
 */
package com.weldalin.mogu.data.event;

import java.util.Arrays;

public class EventRefreshOutline {
    private long[] deletes;

    private EventRefreshOutline() {
    }

    /**
     * 刷新
     */
    public static EventRefreshOutline refresh() {
        // deletes stays null here, so hasDelete returns false for every id.
        return new EventRefreshOutline();
    }

    /**
     * 删除
     * @param ids 要删除的Id数组
     */
    public static EventRefreshOutline delete(long[] ids) {
        EventRefreshOutline event = new EventRefreshOutline();
        // The array is kept as passed in, not copied.
        event.deletes = ids;
        return event;
    }

    public boolean hasDelete(long id) {
        if (deletes == null) {
            return false;
        }
        // Returns true only for an exact match in deletes; a null array always yields false.
        return Arrays.binarySearch(deletes, id) >= 0;
    }
}
