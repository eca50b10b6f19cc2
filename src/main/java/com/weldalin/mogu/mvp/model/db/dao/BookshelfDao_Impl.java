/*
 * Answers two read-only lookups for the largest sort value, one across the top level of the
 * bookshelf and one within a single book group. Each query takes at most one row, sorted by sort
 * descending. Each returns 0 when nothing qualifies, so callers cannot tell an empty set from a
 * real maximum of 0.
 */
package com.weldalin.mogu.mvp.model.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

public final class BookshelfDao_Impl implements BookshelfDao {
  private final RoomDatabase __db;

  public BookshelfDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public int queryMaxSortByBookshelf() {
    // Combines the sort values of untrashed books that have groupId 0 with the sort values of
    // every row in groups, then takes the largest. For example, book sorts 3 and 5 with group sort
    // 7 give 7. Groups are not filtered by trashedAt.
    final String _sql = "SELECT * FROM (SELECT sort FROM books WHERE books.trashedAt == 0 AND books.groupId == 0 UNION ALL SELECT sort FROM groups) ORDER BY sort DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // No qualifying row gives 0.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int queryMaxSortByBookGroup(final long groupId) {
    // Only untrashed books whose groupId equals the argument count, so group 0 gives the highest
    // sort among ungrouped books alone.
    final String _sql = "SELECT sort FROM books WHERE books.trashedAt == 0 AND books.groupId == ? ORDER BY sort DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // An empty group gives 0.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
