/*
 * Implements the chapter full-text-search DAO on a Room database: one method deletes chapterFts
 * rows by chapter id, one reads every row, and two run MATCH searches filtered by volume or by
 * book with LIMIT/OFFSET paging. The delete reuses one shared compiled statement held for the life
 * of the object. Each query takes a pooled RoomSQLiteQuery, binds its arguments by position,
 * copies cursor rows into plain objects, and then closes the cursor and releases the query in a
 * finally block. The two search methods share the same column mapping and differ only in the id
 * column they filter on.
 */
package com.weldalin.mogu.mvp.model.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weldalin.mogu.data.po.fts.ChapterFtsPo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChapterFtsDao_Impl implements ChapterFtsDao {
  // Database that every method runs against; it also owns the shared delete statement below.
  private final RoomDatabase __db;

  // Compiled on first acquire and reused across calls. Acquire and release must be paired, or the
  // statement stays marked in use and later calls compile a fresh one.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByChapterId;

  public ChapterFtsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The query has one placeholder, bound at index 1 with the chapter id on each call.
    this.__preparedStmtOfDeleteByChapterId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chapterFts WHERE chapterId == ?";
        return _query;
      }
    };
  }

  // Deletes every chapterFts row whose chapterId equals the argument. Matching zero rows is not an
  // error: the affected-row count from executeUpdateDelete is ignored.
  @Override
  public void deleteByChapterId(long chapterId) {
    // Throws if the current thread is inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByChapterId.acquire();
    // Placeholder indexes start at 1, as in SQLite.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, chapterId);
    // The delete runs in a transaction. If executeUpdateDelete throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the change back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally lets the next call reuse the compiled statement even after a failure.
      __preparedStmtOfDeleteByChapterId.release(_stmt);
    }
  }

  // Returns all chapterFts rows with no filter or paging, in whatever order SQLite yields them; an
  // empty table gives an empty list, never null.
  @Override
  public List<ChapterFtsPo> listAll() {
    final String _sql = "SELECT * FROM chapterFts";
    // Pooled query object with zero argument slots; it is released only after the cursor is
    // closed, in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false tells DBUtil not to copy the cursor into memory, and null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name; a missing column throws
      // IllegalArgumentException instead of reading the wrong field.
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfVolumeId = CursorUtil.getColumnIndexOrThrow(_cursor, "volumeId");
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      // Presized to the row count so the list does not grow while it is filled.
      final List<ChapterFtsPo> _result = new ArrayList<ChapterFtsPo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChapterFtsPo _item;
        _item = new ChapterFtsPo();
        // The three id columns map SQL NULL to a null Long, because getLong cannot express
        // absence.
        if (_cursor.isNull(_cursorIndexOfBookId)) {
          _item.bookId = null;
        } else {
          _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
        }
        if (_cursor.isNull(_cursorIndexOfVolumeId)) {
          _item.volumeId = null;
        } else {
          _item.volumeId = _cursor.getLong(_cursorIndexOfVolumeId);
        }
        if (_cursor.isNull(_cursorIndexOfChapterId)) {
          _item.chapterId = null;
        } else {
          _item.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
        }
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Full-text search within one volume that returns each matching row plus its offsets and snippet
  // strings. For example, limit 20 and offset 40 return matches 41 to 60, in whatever order SQLite
  // produces, since the SQL has no ORDER BY.
  @Override
  public List<ChapterFtsPo.Search> searchChapterContentByVolumeId(long volumeId, String query,
      int limit, int offset) {
    // offsets() yields groups of four integers per match (column, term, byte offset, byte length),
    // and snippet() wraps matched terms in [ and ] with ... marking cut text. MATCH applies to the
    // content column.
    final String _sql = "SELECT *, offsets(chapterFts) as offsets, snippet(chapterFts,'[', ']', '...') as snippet FROM chapterFts WHERE volumeId == ? AND content MATCH ? LIMIT ? offset ?";
    // Four argument slots, bound below in placeholder order: id, query, limit, offset.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, volumeId);
    _argIndex = 2;
    // A null query is bound as SQL NULL rather than passed to bindString.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfVolumeId = CursorUtil.getColumnIndexOrThrow(_cursor, "volumeId");
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      // offsets and snippet exist only as aliases in this SELECT, so they are looked up by those
      // alias names.
      final int _cursorIndexOfOffsets = CursorUtil.getColumnIndexOrThrow(_cursor, "offsets");
      final int _cursorIndexOfSnippet = CursorUtil.getColumnIndexOrThrow(_cursor, "snippet");
      final List<ChapterFtsPo.Search> _result = new ArrayList<ChapterFtsPo.Search>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChapterFtsPo.Search _item;
        _item = new ChapterFtsPo.Search();
        if (_cursor.isNull(_cursorIndexOfBookId)) {
          _item.bookId = null;
        } else {
          _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
        }
        if (_cursor.isNull(_cursorIndexOfVolumeId)) {
          _item.volumeId = null;
        } else {
          _item.volumeId = _cursor.getLong(_cursorIndexOfVolumeId);
        }
        if (_cursor.isNull(_cursorIndexOfChapterId)) {
          _item.chapterId = null;
        } else {
          _item.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
        }
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        // offsets is kept as raw space-separated text; nothing here parses it.
        _item.offsets = _cursor.getString(_cursorIndexOfOffsets);
        _item.snippet = _cursor.getString(_cursorIndexOfSnippet);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same search, mapping and paging as the volume variant, but filtered on bookId instead of
  // volumeId.
  @Override
  public List<ChapterFtsPo.Search> searchChapterContentByBookId(long bookId, String query,
      int limit, int offset) {
    // Only the WHERE column differs from the volume query. Both SELECT lists fill
    // ChapterFtsPo.Search the same way, so keep them in step.
    final String _sql = "SELECT *, offsets(chapterFts) as offsets, snippet(chapterFts,'[', ']', '...') as snippet FROM chapterFts WHERE bookId == ? AND content MATCH ? LIMIT ? offset ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    _argIndex = 2;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _cursorIndexOfVolumeId = CursorUtil.getColumnIndexOrThrow(_cursor, "volumeId");
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfOffsets = CursorUtil.getColumnIndexOrThrow(_cursor, "offsets");
      final int _cursorIndexOfSnippet = CursorUtil.getColumnIndexOrThrow(_cursor, "snippet");
      final List<ChapterFtsPo.Search> _result = new ArrayList<ChapterFtsPo.Search>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChapterFtsPo.Search _item;
        _item = new ChapterFtsPo.Search();
        if (_cursor.isNull(_cursorIndexOfBookId)) {
          _item.bookId = null;
        } else {
          _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
        }
        if (_cursor.isNull(_cursorIndexOfVolumeId)) {
          _item.volumeId = null;
        } else {
          _item.volumeId = _cursor.getLong(_cursorIndexOfVolumeId);
        }
        if (_cursor.isNull(_cursorIndexOfChapterId)) {
          _item.chapterId = null;
        } else {
          _item.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
        }
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        _item.offsets = _cursor.getString(_cursorIndexOfOffsets);
        _item.snippet = _cursor.getString(_cursorIndexOfSnippet);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query to Room's pool; it must not be touched after this.
      _statement.release();
    }
  }
}
