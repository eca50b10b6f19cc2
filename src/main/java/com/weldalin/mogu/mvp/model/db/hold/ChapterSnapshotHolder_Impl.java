/*
 * Implements the chapter snapshot database on Room. It supplies the open helper that creates,
 * drops, opens and validates ten tables, snapshot1 to snapshot10, which all have the same shape:
 * each row is keyed by time and holds a chapterId and nullable content. Room asks for this helper
 * when the database is built. The RoomOpenHelper delegate it returns then decides, each time the
 * file is opened, whether to create the tables, run migrations or reject a schema that does not
 * match. The invalidation tracker watches the same ten tables, so queries on them can be refreshed
 * after writes. clearAllTables empties all ten tables in one transaction, and dao hands out a
 * single lazily built ChapterSnapshotDao bound to this database.
 */
package com.weldalin.mogu.mvp.model.db.hold;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.weldalin.mogu.mvp.model.db.dao.ChapterSnapshotDao;
import com.weldalin.mogu.mvp.model.db.dao.ChapterSnapshotDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChapterSnapshotHolder_Impl extends ChapterSnapshotHolder {
  // Cached DAO. It is volatile so that a value written inside the lock in dao is visible to
  // threads that read it on the unlocked fast path.
  private volatile ChapterSnapshotDao _chapterSnapshotDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate declares schema version 1. The first string passed after the delegate is the
    // identity hash, which must stay equal to the value written into room_master_table in
    // createAllTables, or opening the file fails Room's identity check. The second string is a
    // legacy hash that RoomOpenHelper also accepts.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every snapshot table has this shape. time is the only primary key column, so no two rows
        // in one table can share a time value, while chapterId may repeat and content is the only
        // column that may be NULL. IF NOT EXISTS makes the statement harmless on a file that
        // already has the table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `snapshot1` (`time` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `content` TEXT, PRIMARY KEY(`time`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `snapshot2` (`time` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `content` TEXT, PRIMARY KEY(`time`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `snapshot3` (`time` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `content` TEXT, PRIMARY KEY(`time`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `snapshot4` (`time` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `content` TEXT, PRIMARY KEY(`time`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `snapshot5` (`time` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `content` TEXT, PRIMARY KEY(`time`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `snapshot6` (`time` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `content` TEXT, PRIMARY KEY(`time`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `snapshot7` (`time` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `content` TEXT, PRIMARY KEY(`time`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `snapshot8` (`time` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `content` TEXT, PRIMARY KEY(`time`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `snapshot9` (`time` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `content` TEXT, PRIMARY KEY(`time`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `snapshot10` (`time` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `content` TEXT, PRIMARY KEY(`time`))");
        // room_master_table holds a single row with id 42, whose identity_hash is compared each
        // time the file is opened. dropAllTables leaves this table in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites the row with id 42, so running this again still leaves
        // exactly one identity row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8c9b3252a9ee017deb294981cea0e8e7')");
      }

      // Runs when Room falls back to a destructive migration. It removes only the ten snapshot
      // tables, then tells each registered callback, in list order, that the data was discarded.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `snapshot1`");
        _db.execSQL("DROP TABLE IF EXISTS `snapshot2`");
        _db.execSQL("DROP TABLE IF EXISTS `snapshot3`");
        _db.execSQL("DROP TABLE IF EXISTS `snapshot4`");
        _db.execSQL("DROP TABLE IF EXISTS `snapshot5`");
        _db.execSQL("DROP TABLE IF EXISTS `snapshot6`");
        _db.execSQL("DROP TABLE IF EXISTS `snapshot7`");
        _db.execSQL("DROP TABLE IF EXISTS `snapshot8`");
        _db.execSQL("DROP TABLE IF EXISTS `snapshot9`");
        _db.execSQL("DROP TABLE IF EXISTS `snapshot10`");
        // The callback list can be null when the builder was given no callbacks, so every
        // notification loop checks it first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // On a new file this runs after createAllTables, so callbacks already see the ten tables.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before the tracker is set up and before callbacks run, because both
        // of them work through this database.
        mDatabase = _db;
        // Sets up change tracking on this handle for the ten tables listed in
        // createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS content-sync triggers before any migration runs. None of the ten snapshot
        // tables is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Builds the expected description of each snapshot table and compares it with what the open
      // file contains, in order from snapshot1 to snapshot10. The first mismatch returns a failed
      // result whose message names the table and its entity class and prints both descriptions, so
      // tables after it are not checked.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The Column arguments are the name, type affinity, NOT NULL flag, position in the primary
        // key (1 for time, 0 for columns outside the key), default value (none) and origin. For
        // example, if snapshot1 in the file had content declared NOT NULL, the NOT NULL flag would
        // differ and validation would stop with the snapshot1 message.
        final HashMap<String, TableInfo.Column> _columnsSnapshot1 = new HashMap<String, TableInfo.Column>(3);
        _columnsSnapshot1.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot1.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot1.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSnapshot1 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSnapshot1 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSnapshot1 = new TableInfo("snapshot1", _columnsSnapshot1, _foreignKeysSnapshot1, _indicesSnapshot1);
        // Reads the columns, foreign keys and indices that snapshot1 actually has in the open
        // file.
        final TableInfo _existingSnapshot1 = TableInfo.read(_db, "snapshot1");
        // equals compares the whole description, so a renamed, retyped or extra column fails this
        // check just as a missing one does.
        if (! _infoSnapshot1.equals(_existingSnapshot1)) {
          return new RoomOpenHelper.ValidationResult(false, "snapshot1(com.weldalin.mogu.data.po.app.ChapterSnapshotPo.Snapshot1).\n"
                  + " Expected:\n" + _infoSnapshot1 + "\n"
                  + " Found:\n" + _existingSnapshot1);
        }
        // Same check for snapshot2. The ten blocks differ only in table name and entity class, so
        // a column change must be repeated in every block and in createAllTables, or validation
        // fails for the table that was left out.
        final HashMap<String, TableInfo.Column> _columnsSnapshot2 = new HashMap<String, TableInfo.Column>(3);
        _columnsSnapshot2.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot2.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot2.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSnapshot2 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSnapshot2 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSnapshot2 = new TableInfo("snapshot2", _columnsSnapshot2, _foreignKeysSnapshot2, _indicesSnapshot2);
        final TableInfo _existingSnapshot2 = TableInfo.read(_db, "snapshot2");
        if (! _infoSnapshot2.equals(_existingSnapshot2)) {
          return new RoomOpenHelper.ValidationResult(false, "snapshot2(com.weldalin.mogu.data.po.app.ChapterSnapshotPo.Snapshot2).\n"
                  + " Expected:\n" + _infoSnapshot2 + "\n"
                  + " Found:\n" + _existingSnapshot2);
        }
        final HashMap<String, TableInfo.Column> _columnsSnapshot3 = new HashMap<String, TableInfo.Column>(3);
        _columnsSnapshot3.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot3.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot3.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSnapshot3 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSnapshot3 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSnapshot3 = new TableInfo("snapshot3", _columnsSnapshot3, _foreignKeysSnapshot3, _indicesSnapshot3);
        final TableInfo _existingSnapshot3 = TableInfo.read(_db, "snapshot3");
        if (! _infoSnapshot3.equals(_existingSnapshot3)) {
          return new RoomOpenHelper.ValidationResult(false, "snapshot3(com.weldalin.mogu.data.po.app.ChapterSnapshotPo.Snapshot3).\n"
                  + " Expected:\n" + _infoSnapshot3 + "\n"
                  + " Found:\n" + _existingSnapshot3);
        }
        final HashMap<String, TableInfo.Column> _columnsSnapshot4 = new HashMap<String, TableInfo.Column>(3);
        _columnsSnapshot4.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot4.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot4.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSnapshot4 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSnapshot4 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSnapshot4 = new TableInfo("snapshot4", _columnsSnapshot4, _foreignKeysSnapshot4, _indicesSnapshot4);
        final TableInfo _existingSnapshot4 = TableInfo.read(_db, "snapshot4");
        if (! _infoSnapshot4.equals(_existingSnapshot4)) {
          return new RoomOpenHelper.ValidationResult(false, "snapshot4(com.weldalin.mogu.data.po.app.ChapterSnapshotPo.Snapshot4).\n"
                  + " Expected:\n" + _infoSnapshot4 + "\n"
                  + " Found:\n" + _existingSnapshot4);
        }
        final HashMap<String, TableInfo.Column> _columnsSnapshot5 = new HashMap<String, TableInfo.Column>(3);
        _columnsSnapshot5.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot5.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot5.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSnapshot5 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSnapshot5 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSnapshot5 = new TableInfo("snapshot5", _columnsSnapshot5, _foreignKeysSnapshot5, _indicesSnapshot5);
        final TableInfo _existingSnapshot5 = TableInfo.read(_db, "snapshot5");
        if (! _infoSnapshot5.equals(_existingSnapshot5)) {
          return new RoomOpenHelper.ValidationResult(false, "snapshot5(com.weldalin.mogu.data.po.app.ChapterSnapshotPo.Snapshot5).\n"
                  + " Expected:\n" + _infoSnapshot5 + "\n"
                  + " Found:\n" + _existingSnapshot5);
        }
        final HashMap<String, TableInfo.Column> _columnsSnapshot6 = new HashMap<String, TableInfo.Column>(3);
        _columnsSnapshot6.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot6.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot6.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSnapshot6 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSnapshot6 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSnapshot6 = new TableInfo("snapshot6", _columnsSnapshot6, _foreignKeysSnapshot6, _indicesSnapshot6);
        final TableInfo _existingSnapshot6 = TableInfo.read(_db, "snapshot6");
        if (! _infoSnapshot6.equals(_existingSnapshot6)) {
          return new RoomOpenHelper.ValidationResult(false, "snapshot6(com.weldalin.mogu.data.po.app.ChapterSnapshotPo.Snapshot6).\n"
                  + " Expected:\n" + _infoSnapshot6 + "\n"
                  + " Found:\n" + _existingSnapshot6);
        }
        final HashMap<String, TableInfo.Column> _columnsSnapshot7 = new HashMap<String, TableInfo.Column>(3);
        _columnsSnapshot7.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot7.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot7.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSnapshot7 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSnapshot7 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSnapshot7 = new TableInfo("snapshot7", _columnsSnapshot7, _foreignKeysSnapshot7, _indicesSnapshot7);
        final TableInfo _existingSnapshot7 = TableInfo.read(_db, "snapshot7");
        if (! _infoSnapshot7.equals(_existingSnapshot7)) {
          return new RoomOpenHelper.ValidationResult(false, "snapshot7(com.weldalin.mogu.data.po.app.ChapterSnapshotPo.Snapshot7).\n"
                  + " Expected:\n" + _infoSnapshot7 + "\n"
                  + " Found:\n" + _existingSnapshot7);
        }
        final HashMap<String, TableInfo.Column> _columnsSnapshot8 = new HashMap<String, TableInfo.Column>(3);
        _columnsSnapshot8.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot8.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot8.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSnapshot8 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSnapshot8 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSnapshot8 = new TableInfo("snapshot8", _columnsSnapshot8, _foreignKeysSnapshot8, _indicesSnapshot8);
        final TableInfo _existingSnapshot8 = TableInfo.read(_db, "snapshot8");
        if (! _infoSnapshot8.equals(_existingSnapshot8)) {
          return new RoomOpenHelper.ValidationResult(false, "snapshot8(com.weldalin.mogu.data.po.app.ChapterSnapshotPo.Snapshot8).\n"
                  + " Expected:\n" + _infoSnapshot8 + "\n"
                  + " Found:\n" + _existingSnapshot8);
        }
        final HashMap<String, TableInfo.Column> _columnsSnapshot9 = new HashMap<String, TableInfo.Column>(3);
        _columnsSnapshot9.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot9.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot9.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSnapshot9 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSnapshot9 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSnapshot9 = new TableInfo("snapshot9", _columnsSnapshot9, _foreignKeysSnapshot9, _indicesSnapshot9);
        final TableInfo _existingSnapshot9 = TableInfo.read(_db, "snapshot9");
        if (! _infoSnapshot9.equals(_existingSnapshot9)) {
          return new RoomOpenHelper.ValidationResult(false, "snapshot9(com.weldalin.mogu.data.po.app.ChapterSnapshotPo.Snapshot9).\n"
                  + " Expected:\n" + _infoSnapshot9 + "\n"
                  + " Found:\n" + _existingSnapshot9);
        }
        // Last table checked. Reaching this point means snapshot1 to snapshot9 already matched.
        final HashMap<String, TableInfo.Column> _columnsSnapshot10 = new HashMap<String, TableInfo.Column>(3);
        _columnsSnapshot10.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot10.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot10.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSnapshot10 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSnapshot10 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSnapshot10 = new TableInfo("snapshot10", _columnsSnapshot10, _foreignKeysSnapshot10, _indicesSnapshot10);
        final TableInfo _existingSnapshot10 = TableInfo.read(_db, "snapshot10");
        if (! _infoSnapshot10.equals(_existingSnapshot10)) {
          return new RoomOpenHelper.ValidationResult(false, "snapshot10(com.weldalin.mogu.data.po.app.ChapterSnapshotPo.Snapshot10).\n"
                  + " Expected:\n" + _infoSnapshot10 + "\n"
                  + " Found:\n" + _existingSnapshot10);
        }
        // Reached only when all ten tables matched. The null message means there is no error to
        // report.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Nothing needs to be done after migrations for this schema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "8c9b3252a9ee017deb294981cea0e8e7", "91a634f55c99a82862116ac3de0d467e");
    // The file name and context come from the builder's configuration, so this helper opens
    // whatever file the builder named.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory is the one configured on the builder, so the underlying SQLite implementation is
    // chosen there, not here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views. The tracker watches
    // exactly the ten snapshot tables, and observers of a table are notified after writes to it.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "snapshot1","snapshot2","snapshot3","snapshot4","snapshot5","snapshot6","snapshot7","snapshot8","snapshot9","snapshot10");
  }

  // Deletes every row from all ten tables but keeps the tables themselves and the identity row.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All ten deletes share one transaction, so a failure partway through leaves every table
      // unchanged.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `snapshot1`");
      _db.execSQL("DELETE FROM `snapshot2`");
      _db.execSQL("DELETE FROM `snapshot3`");
      _db.execSQL("DELETE FROM `snapshot4`");
      _db.execSQL("DELETE FROM `snapshot5`");
      _db.execSQL("DELETE FROM `snapshot6`");
      _db.execSQL("DELETE FROM `snapshot7`");
      _db.execSQL("DELETE FROM `snapshot8`");
      _db.execSQL("DELETE FROM `snapshot9`");
      _db.execSQL("DELETE FROM `snapshot10`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even after an exception. Without setTransactionSuccessful, the deletes are rolled
      // back.
      super.endTransaction();
      // Forces a full WAL checkpoint so the deletions reach the main file before VACUUM. The
      // returned cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller wrapped this call in an outer
      // transaction that is still open, the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked lazy creation. The unlocked read returns the cached DAO; otherwise the lock
  // ensures that only one ChapterSnapshotDao_Impl is built per database object, even when several
  // threads reach this point together.
  @Override
  public ChapterSnapshotDao dao() {
    if (_chapterSnapshotDao != null) {
      return _chapterSnapshotDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, because another thread may have built the DAO after the
        // unlocked read.
        if(_chapterSnapshotDao == null) {
          _chapterSnapshotDao = new ChapterSnapshotDao_Impl(this);
        }
        return _chapterSnapshotDao;
      }
    }
  }
}
