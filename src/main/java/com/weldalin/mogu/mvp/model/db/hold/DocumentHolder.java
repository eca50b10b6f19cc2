/*
 * Keeps one process-wide document database per user, together with the full-text and
 * chapter-snapshot databases opened for the same user. get builds all three on first use, using
 * the id returned by Master.userId. reset closes them so that the next get reopens them for
 * whatever id is current then. MIGRATION_1_2 adds the books.fee column when a version-1 file is
 * opened.
 */
package com.weldalin.mogu.mvp.model.db.hold;

import android.app.Application;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.elvishew.xlog.XLog;
import com.weldalin.mogu.config.AppMain;
import com.weldalin.mogu.exception.AppException;
import com.weldalin.mogu.mvp.model.db.dao.BookDao;
import com.weldalin.mogu.mvp.model.db.dao.BookshelfDao;
import com.weldalin.mogu.mvp.model.db.dao.ChapterDao;
import com.weldalin.mogu.mvp.model.db.dao.DocumentDao;
import com.weldalin.mogu.mvp.model.db.dao.FolderDao;
import com.weldalin.mogu.mvp.model.db.dao.GroupDao;
import com.weldalin.mogu.mvp.model.db.dao.NoteDao;
import com.weldalin.mogu.mvp.model.db.dao.OutlineDao;
import com.weldalin.mogu.mvp.model.db.dao.SettingDao;
import com.weldalin.mogu.mvp.model.db.dao.VolumeDao;
import com.weldalin.mogu.mvp.model.db.manage.reality.Master;
import com.tencent.wcdb.room.db.WCDBOpenHelperFactory;

/** 文档数据库，按用户独立存储。数据库文件名格式为："document_用户id.db" */
public abstract class DocumentHolder extends RoomDatabase {
    /**
     * Filled in with the user id; for example, user id 42 gives document_42.db.
     */
    private static final String DB_NAME = "document_%s.db";
    /**
     * volatile so that threads that skip the lock in get see a fully built instance once it is
     * non-null.
     */
    private static volatile DocumentHolder instance = null;

    /**
     * The unlocked read serves the usual case, and the second check inside the lock keeps two
     * threads from both running init. If init throws, instance stays null and a later call tries
     * again.
     */
    public static DocumentHolder get() {
        if (instance == null) {
            synchronized (DocumentHolder.class) {
                if (instance == null) {
                    init();
                }
            }
        }
        return instance;
    }

    private static void init() {
        final String userId = Master.userId();
        // An empty id would produce the file name document_.db, shared by no particular user, so
        // it is refused.
        if (userId.isEmpty()) {
            throw new AppException("用户标识不能为空");
        }
        final Application application = AppMain.getApplication();
        final DocumentHolder db = Room.databaseBuilder(application, DocumentHolder.class, String.format(DB_NAME, userId))
                .openHelperFactory(new WCDBOpenHelperFactory())
                .addMigrations(MIGRATION_1_2)
                .build();

        // The companion databases are opened with the same user id before instance is published,
        // so once get returns, FullTextSearchHolder.instance is set as well.
        FullTextSearchHolder.init(application, userId);
        ChapterSnapshotHolder.init(application, userId);
        // Assigned last, so instance stays null if anything above throws.
        instance = db;
    }

    /**
     * Uses the same DocumentHolder.class lock as get, so a reset cannot interleave with init. The
     * two companion holders are reset even when instance is already null.
     */
    public synchronized static void reset() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
        FullTextSearchHolder.reset();
        ChapterSnapshotHolder.reset();
    }

    /** books 表添加 fee 字段，旧数据置为 0 */
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            XLog.v("MIGRATION_1_2 database:" + database.getPath());
            // ADD COLUMN leaves existing rows NULL, which is why the UPDATE below sets every
            // existing book to 0. The column has no default, so rows inserted later get 0 only if
            // the insert supplies it.
            database.execSQL("ALTER TABLE `books` ADD COLUMN `fee` INTEGER");
            database.execSQL("UPDATE `books` SET `fee` = 0");
        }
    };

    /**
     * Room supplies the implementations of these DAO accessors for the concrete database it
     * builds.
     */
    public abstract BookshelfDao bookshelfDao();
    public abstract BookDao bookDao();
    public abstract GroupDao groupDao();
    public abstract VolumeDao volumeDao();
    public abstract ChapterDao chapterDao();
    public abstract DocumentDao documentDao();
    public abstract OutlineDao outlineDao();
    public abstract SettingDao settingDao();
    public abstract NoteDao noteDao();

    public abstract FolderDao folderDao();
}
