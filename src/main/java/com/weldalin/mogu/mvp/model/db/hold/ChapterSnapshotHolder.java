/*
 * Keeps one Room database of chapter snapshots per user, opened through WCDB's open helper. init
 * overwrites instance without closing the one before, so when the user changes, reset comes first
 * to close and clear it.
 */
package com.weldalin.mogu.mvp.model.db.hold;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.tencent.wcdb.room.db.WCDBOpenHelperFactory;
import com.weldalin.mogu.mvp.model.db.dao.ChapterSnapshotDao;

/** 章节快照数据库。数据库文件名格式为："Snapshot_用户id.db" */
public abstract class ChapterSnapshotHolder extends RoomDatabase {
    /**
     * The user id fills %s, e.g. "42" gives "Snapshot_42.db".
     */
    private static final String DB_NAME = "Snapshot_%s.db";
    public static ChapterSnapshotHolder instance = null;

    static void init(Context context, String userId) {
        instance = Room.databaseBuilder(context, ChapterSnapshotHolder.class, String.format(DB_NAME, userId))
                .openHelperFactory(new WCDBOpenHelperFactory())
                .build();
    }

    static void reset() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    public abstract ChapterSnapshotDao dao();
}
