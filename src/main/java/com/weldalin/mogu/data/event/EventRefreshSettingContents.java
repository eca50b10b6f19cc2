/*
 * Event carrying an optional array of ids; receivers ask hasDelete whether an id is among them.
 */
package com.weldalin.mogu.data.event;

import java.util.Arrays;

public class EventRefreshSettingContents {
    private long[] deletes;

    private EventRefreshSettingContents() {
    }

    /**
     * 刷新
     */
    public static EventRefreshSettingContents refresh() {
        // deletes stays null here, so hasDelete returns false for every id.
        return new EventRefreshSettingContents();
    }

    /**
     * 删除
     * @param ids 要删除的Id数组
     */
    public static EventRefreshSettingContents delete(long[] ids) {
        EventRefreshSettingContents event = new EventRefreshSettingContents();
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
