/*
 * Maps the rows of a caller-supplied query into ChapterSnapshotPo objects. It fills only those of
 * time, chapterId and content that the query actually selects.
 */
package com.weldalin.mogu.mvp.model.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.weldalin.mogu.data.po.app.ChapterSnapshotPo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChapterSnapshotDao_Impl implements ChapterSnapshotDao {
  private final RoomDatabase __db;

  public ChapterSnapshotDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  // Runs the given query as is. The caller owns the query, so only the cursor is closed here and
  // nothing is released.
  @Override
  public List<ChapterSnapshotPo> listQuery(SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // getColumnIndex returns -1 for an absent column instead of throwing, so a query that
      // selects only chapterId still works. In that case time and content keep their default
      // values.
      final int _cursorIndexOfTime = CursorUtil.getColumnIndex(_cursor, "time");
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndex(_cursor, "chapterId");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndex(_cursor, "content");
      final List<ChapterSnapshotPo> _result = new ArrayList<ChapterSnapshotPo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChapterSnapshotPo _item;
        _item = new ChapterSnapshotPo();
        if (_cursorIndexOfTime != -1) {
          _item.time = _cursor.getLong(_cursorIndexOfTime);
        }
        if (_cursorIndexOfChapterId != -1) {
          _item.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
        }
        if (_cursorIndexOfContent != -1) {
          _item.content = _cursor.getString(_cursorIndexOfContent);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
