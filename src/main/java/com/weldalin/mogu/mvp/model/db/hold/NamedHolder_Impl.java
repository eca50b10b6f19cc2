/*
 * Builds the open helper, invalidation tracker and DAO of NamedHolder's database from the single
 * table description of named_words.
 */
package com.weldalin.mogu.mvp.model.db.hold;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.weldalin.mogu.mvp.model.db.dao.NamedDao;
import com.weldalin.mogu.mvp.model.db.dao.NamedDao_Impl;

import java.util.HashMap;
import java.util.Set;

/** Room database of the named_words table. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NamedHolder_Impl extends NamedHolder {
  // id is the key; length is also NOT NULL, so a row without a length is rejected, and a file
  // whose length column allows null fails validation.
  static final String[][] TABLES = {
      {"named_words", "com.weldalin.mogu.data.po.app.NamedWordPo", "id INTEGER!", "category INTEGER", "type INTEGER", "condition INTEGER", "length INTEGER!", "location INTEGER", "content TEXT"},
  };

  private volatile NamedDao _namedDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    return RoomTables.openHelper(configuration, 1, "1f3b5d7a9c2e4f6b8d0a1c3e5b7d9f2a", "8e0c2a4f6d8b1e3c5a7f9d2b4e6c8a0f", TABLES, _db -> {
      mDatabase = _db;
      internalInitInvalidationTracker(_db);
    });
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Watches only named_words, with no shadow tables or views.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), RoomTables.names(TABLES));
  }

  @Override
  public void clearAllTables() {
    RoomTables.clearAll(this, TABLES);
  }

  @Override
  public NamedDao dao() {
    // One NamedDao_Impl per holder; since each create call builds a new holder, each holder gets
    // its own DAO.
    if (_namedDao == null) synchronized (this) { if (_namedDao == null) _namedDao = new NamedDao_Impl(this); }
    return _namedDao;
  }
}
