/*
 * Builds the holder for the named.db word-list database with the WCDB open helper factory; unlike
 * AppHolder, it keeps Room's default of refusing queries on the main thread.
 */
package com.weldalin.mogu.mvp.model.db.hold;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.tencent.wcdb.room.db.WCDBOpenHelperFactory;
import com.weldalin.mogu.mvp.model.db.dao.NamedDao;

/** 随机起名词库数据库。数据库文件名为 "named.db"；每次 create 打开一个新连接，用完 close。 */
public abstract class NamedHolder extends RoomDatabase {
    private static final String DB_NAME = "named.db";

    public static NamedHolder create(Context context) {
        return Room.databaseBuilder(context, NamedHolder.class, DB_NAME)
                .openHelperFactory(new WCDBOpenHelperFactory())
                .build();
    }

    public abstract NamedDao dao();
}
