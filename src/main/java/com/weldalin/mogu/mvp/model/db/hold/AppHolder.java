package com.weldalin.mogu.mvp.model.db.hold;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.tencent.wcdb.room.db.WCDBOpenHelperFactory;
import com.weldalin.mogu.mvp.model.db.dao.AccountDao;

/** 应用数据库（所有用户共用）：账号。数据库文件名为 "app.db" */
public abstract class AppHolder extends RoomDatabase {
    private static final String DB_NAME = "app.db";
    /** Set by init(), which the application runs once at start, before Master.init(). */
    public static AppHolder instance = null;

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppHolder.class, DB_NAME)
                    .openHelperFactory(new WCDBOpenHelperFactory())
                    // Master.init reads the logged-in account during the app's start-up, on the
                    // main thread: one row of a small table.
                    .allowMainThreadQueries()
                    .build();
        }
    }

    public abstract AccountDao account();
}
