/*
 * Builds the open helper, invalidation tracker and two DAOs of FullTextSearchHolder's database,
 * whose tables RoomTables creates as FTS4 virtual tables with the ICU tokenizer.
 */
package com.weldalin.mogu.mvp.model.db.hold;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.weldalin.mogu.mvp.model.db.dao.ChapterFtsDao;
import com.weldalin.mogu.mvp.model.db.dao.ChapterFtsDao_Impl;
import com.weldalin.mogu.mvp.model.db.dao.NoteFtsDao;
import com.weldalin.mogu.mvp.model.db.dao.NoteFtsDao_Impl;

import java.util.HashMap;
import java.util.Set;

/** Room database of the two FTS4 tables; their column order is the order of positional inserts. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FullTextSearchHolder_Impl extends FullTextSearchHolder {
  // The "fts:" prefix selects the virtual-table form; no column carries "!", and createSql would
  // drop that marker for FTS tables anyway.
  static final String[][] TABLES = {
      {"fts:chapterFts", "com.weldalin.mogu.data.po.fts.ChapterFtsPo", "bookId INTEGER", "volumeId INTEGER", "chapterId INTEGER", "title TEXT", "content TEXT"},
      {"fts:noteFts", "com.weldalin.mogu.data.po.fts.NoteFtsPo", "noteId INTEGER", "content TEXT"},
  };

  private volatile ChapterFtsDao _chapterFtsDao;
  private volatile NoteFtsDao _noteFtsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; the RoomTables helper drops the FTS sync triggers before any migration
    // runs.
    return RoomTables.openHelper(configuration, 1, "9a4f2c7e1b3d5f6a8c0e2b4d6f8a1c3e", "2e4c6a8f0b1d3f5a7c9e1b3d5f7a9c0e", TABLES, _db -> {
      mDatabase = _db;
      internalInitInvalidationTracker(_db);
    });
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Triggers cannot be attached to a virtual table, so each FTS table is mapped to its _content
    // shadow table, and writes there notify observers of the FTS table's name.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(2);
    _shadowTablesMap.put("chapterFts", "chapterFts_content");
    _shadowTablesMap.put("noteFts", "noteFts_content");
    return new InvalidationTracker(this, _shadowTablesMap, new HashMap<String, Set<String>>(0), RoomTables.names(TABLES));
  }

  @Override
  public void clearAllTables() {
    RoomTables.clearAll(this, TABLES);
  }

  @Override
  public ChapterFtsDao chapterFtsDao() {
    // Same double-checked creation as the other getter: one DAO per holder.
    if (_chapterFtsDao == null) synchronized (this) { if (_chapterFtsDao == null) _chapterFtsDao = new ChapterFtsDao_Impl(this); }
    return _chapterFtsDao;
  }

  @Override
  public NoteFtsDao noteFtsDao() {
    if (_noteFtsDao == null) synchronized (this) { if (_noteFtsDao == null) _noteFtsDao = new NoteFtsDao_Impl(this); }
    return _noteFtsDao;
  }
}
