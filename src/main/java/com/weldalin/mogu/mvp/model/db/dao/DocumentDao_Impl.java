/*
 * Reads and writes the documents table through Room, turning DocumentPo objects into rows and rows
 * back into DocumentClient objects. The writes use three per-entity adapters and one shared UPDATE
 * statement. All four are built once in the constructor against the same RoomDatabase, and each
 * write runs inside its own transaction. The reads build a RoomSQLiteQuery, run it through
 * DBUtil.query, and copy each row into a DocumentClient with the same fixed column-to-field
 * mapping. The selection queries filter the same table on the change, lazyChange and localChange
 * counters and on status, which yields the in-progress, download, lazy-download and upload lists.
 */
package com.weldalin.mogu.mvp.model.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weldalin.docsync.client.model.DocumentClient;
import com.weldalin.mogu.data.po.app.DocumentPo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implements DocumentDao over one RoomDatabase. Each public method first calls
 * assertNotSuspendingTransaction, which Room uses to reject calls made from inside a suspending
 * transaction.
 */
public final class DocumentDao_Impl implements DocumentDao {
  /**
   * Database that owns the connection, the transactions and the statement pools used by every
   * adapter and query below.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the 13-column INSERT used by createDocuments.
   */
  private final EntityInsertionAdapter<DocumentPo> __insertionAdapterOfDocumentPo;

  /**
   * Deletes by cid only; the other fields of the passed object play no part.
   */
  private final EntityDeletionOrUpdateAdapter<DocumentPo> __deletionAdapterOfDocumentPo;

  /**
   * Rewrites all 13 columns of the row matched by cid; used by modifyDocuments.
   */
  private final EntityDeletionOrUpdateAdapter<DocumentPo> __updateAdapterOfDocumentPo;

  /**
   * One reusable compiled statement that marks rows past a sequence number. It must be acquired
   * before each use and released after it.
   */
  private final SharedSQLiteStatement __preparedStmtOfRecreateDocumentByGreaterThanSequence;

  /**
   * Builds all adapters and the shared statement up front. Each one only holds its SQL text until
   * Room compiles and reuses the statement on first use.
   */
  public DocumentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With INSERT OR ABORT, a constraint violation aborts the current statement and throws. That
    // ends the enclosing transaction in createDocuments without marking it successful.
    this.__insertionAdapterOfDocumentPo = new EntityInsertionAdapter<DocumentPo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `documents` (`cid`,`sid`,`parentId`,`type`,`level`,`sequence`,`change`,`lazyChange`,`localChange`,`diffPatchLimit`,`diffPatchData`,`conflictData`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentPo value) {
        // Parameters are bound by position, 1 to 13, in the exact column order of the query text.
        // Each nullable field binds SQL NULL instead of being unboxed, so a null cid or sid is
        // stored as NULL rather than throwing.
        if (value.cid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.cid);
        }
        if (value.sid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.sid);
        }
        if (value.parentId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.parentId);
        }
        if (value.type == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.type);
        }
        if (value.level == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.level);
        }
        if (value.sequence == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.sequence);
        }
        if (value.change == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.change);
        }
        if (value.lazyChange == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.lazyChange);
        }
        if (value.localChange == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.localChange);
        }
        // The Boolean diffPatchLimit is stored as an integer: true becomes 1, false becomes 0 and
        // null stays NULL. For example, Boolean.TRUE binds the long 1 at position 10.
        final Integer _tmp;
        if (value.diffPatchLimit == null) {
          _tmp = null;
        } else {
          _tmp = value.diffPatchLimit ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp);
        }
        // The text columns are bound as strings. diffPatchData and conflictData may each be NULL,
        // and queryDocumentConflicted selects exactly the rows where conflictData was stored
        // non-NULL.
        if (value.diffPatchData == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.diffPatchData);
        }
        if (value.conflictData == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.conflictData);
        }
        if (value.status == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.status);
        }
      }
    };
    // Deletion matches on cid alone. An object whose cid is null binds NULL, and cid = NULL is
    // never true in SQL, so such an object deletes nothing.
    this.__deletionAdapterOfDocumentPo = new EntityDeletionOrUpdateAdapter<DocumentPo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `documents` WHERE `cid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentPo value) {
        if (value.cid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.cid);
        }
      }
    };
    // With UPDATE OR ABORT, a constraint violation throws, and modifyDocuments then ends its
    // transaction unsuccessfully, rolling back the whole batch.
    this.__updateAdapterOfDocumentPo = new EntityDeletionOrUpdateAdapter<DocumentPo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `documents` SET `cid` = ?,`sid` = ?,`parentId` = ?,`type` = ?,`level` = ?,`sequence` = ?,`change` = ?,`lazyChange` = ?,`localChange` = ?,`diffPatchLimit` = ?,`diffPatchData` = ?,`conflictData` = ?,`status` = ? WHERE `cid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentPo value) {
        // Positions 1 to 13 set the new column values, cid included. Because the same value.cid is
        // also the match key, the matched row keeps its cid.
        if (value.cid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.cid);
        }
        if (value.sid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.sid);
        }
        if (value.parentId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.parentId);
        }
        if (value.type == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.type);
        }
        if (value.level == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.level);
        }
        if (value.sequence == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.sequence);
        }
        if (value.change == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.change);
        }
        if (value.lazyChange == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.lazyChange);
        }
        if (value.localChange == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.localChange);
        }
        final Integer _tmp;
        if (value.diffPatchLimit == null) {
          _tmp = null;
        } else {
          _tmp = value.diffPatchLimit ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp);
        }
        if (value.diffPatchData == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.diffPatchData);
        }
        if (value.conflictData == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.conflictData);
        }
        if (value.status == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.status);
        }
        // Position 14 is the WHERE cid = ? key. A null cid matches no row, so the update for that
        // object changes nothing and raises no error.
        if (value.cid == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.cid);
        }
      }
    };
    // Clears sid and sets localChange to -1 on every row whose sequence is strictly greater than
    // the bound value.
    this.__preparedStmtOfRecreateDocumentByGreaterThanSequence = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Example: with sequence 10, rows at sequence 11 and 12 are updated and the row at 10 is
        // not. Rows whose sequence is NULL are skipped, because NULL > 10 is not true.
        final String _query = "UPDATE documents SET localChange = -1, sid = NULL WHERE sequence > ?";
        return _query;
      }
    };
  }

  @Override
  public Long[] createDocuments(List<DocumentPo> list) {
    // Inserts the whole list in one transaction and returns the new row ids in list order. If any
    // insert throws, setTransactionSuccessful is skipped and endTransaction rolls back every row
    // already inserted in this call.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns boxed ids, one per element; for example, a list of three documents yields a
      // three-element Long array.
      Long[] _result = __insertionAdapterOfDocumentPo.insertAndReturnIdsArrayBox(list);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDocuments(List<DocumentPo> list) {
    // Deletes every element in one transaction, so on an exception none of the deletions in this
    // call are kept.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per element. Its count of affected rows is discarded
      // here, so callers cannot tell how many rows went.
      __deletionAdapterOfDocumentPo.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void modifyDocuments(List<DocumentPo> list) {
    // Updates every element in one transaction, keyed by cid. Elements with no matching row change
    // nothing and raise no error.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The number of rows changed is not returned, so callers cannot tell whether any element
      // matched.
      __updateAdapterOfDocumentPo.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void recreateDocumentByGreaterThanSequence(long sequence) {
    // The shared statement is acquired and bound before the transaction opens. It is released in
    // the finally block even when the update throws, so the next call can acquire it again.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRecreateDocumentByGreaterThanSequence.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, sequence);
    __db.beginTransaction();
    try {
      // Rows touched here get localChange -1 and a NULL sid. That makes them eligible for
      // queryDocumentByWaitUpload whenever their change and lazyChange are both 0.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRecreateDocumentByGreaterThanSequence.release(_stmt);
    }
  }

  @Override
  public List<DocumentClient> queryDocumentInBuildProgress(int limit, int offset) {
    // Selects rows where any of change, lazyChange or localChange is nonzero, lowest level first.
    // A NULL counter does not satisfy != 0, so a row with a NULL change and the other two at 0 is
    // not returned.
    final String _sql = "SELECT * FROM documents WHERE (change != 0 OR lazyChange != 0 OR localChange != 0) ORDER BY level ASC LIMIT ? offset ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // limit binds to the first ? and offset to the second. For example, limit 50 and offset 100
    // return at most the 101st to 150th matching rows in level order.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    // The finally block below closes this cursor and releases the pooled RoomSQLiteQuery, so both
    // are freed even if mapping a row throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once by name before the loop. getColumnIndexOrThrow throws if
      // any of the 13 columns is missing, so a renamed column fails here rather than partway
      // through a row.
      final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfChange = CursorUtil.getColumnIndexOrThrow(_cursor, "change");
      final int _cursorIndexOfLazyChange = CursorUtil.getColumnIndexOrThrow(_cursor, "lazyChange");
      final int _cursorIndexOfLocalChange = CursorUtil.getColumnIndexOrThrow(_cursor, "localChange");
      final int _cursorIndexOfDiffPatchLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "diffPatchLimit");
      final int _cursorIndexOfDiffPatchData = CursorUtil.getColumnIndexOrThrow(_cursor, "diffPatchData");
      final int _cursorIndexOfConflictData = CursorUtil.getColumnIndexOrThrow(_cursor, "conflictData");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      // The list is presized to the cursor's row count, so filling it never grows the backing
      // array.
      final List<DocumentClient> _result = new ArrayList<DocumentClient>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DocumentClient _item;
        // Only cid and status are null-checked. parentId, type, level, sequence and the three
        // counters are read straight into primitives, so DocumentClient never receives null for
        // them.
        final Long _tmpCid;
        if (_cursor.isNull(_cursorIndexOfCid)) {
          _tmpCid = null;
        } else {
          _tmpCid = _cursor.getLong(_cursorIndexOfCid);
        }
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        final long _tmpSequence;
        _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
        final long _tmpChange;
        _tmpChange = _cursor.getLong(_cursorIndexOfChange);
        final long _tmpLocalChange;
        _tmpLocalChange = _cursor.getLong(_cursorIndexOfLocalChange);
        // The constructor takes sid, cid, type, change, sequence, parentId, localChange and level
        // in that order, which differs from the column order. Several of these are long, so
        // swapping two would still compile and silently mix values.
        _item = new DocumentClient(_tmpSid,_tmpCid,_tmpType,_tmpChange,_tmpSequence,_tmpParentId,_tmpLocalChange,_tmpLevel);
        // lazyChange, diffPatchLimit, diffPatchData, conflictData and status are not constructor
        // arguments, so they are assigned as fields after construction.
        final long _tmpLazyChange;
        _tmpLazyChange = _cursor.getLong(_cursorIndexOfLazyChange);
        _item.lazyChange = _tmpLazyChange;
        final boolean _tmpDiffPatchLimit;
        final int _tmp;
        // Reverses the write-side encoding: any nonzero stored integer reads as true, so 1 gives
        // true and 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOfDiffPatchLimit);
        _tmpDiffPatchLimit = _tmp != 0;
        _item.diffPatchLimit = _tmpDiffPatchLimit;
        final String _tmpDiffPatchData;
        _tmpDiffPatchData = _cursor.getString(_cursorIndexOfDiffPatchData);
        _item.diffPatchData = _tmpDiffPatchData;
        final String _tmpConflictData;
        _tmpConflictData = _cursor.getString(_cursorIndexOfConflictData);
        _item.conflictData = _tmpConflictData;
        // status stays a nullable Integer, so a NULL column yields null rather than 0.
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DocumentClient> queryDocumentByDocumentCid(Collection<Long> documentCids) {
    // The IN list is built at call time because its length follows the collection. For example,
    // three cids give "SELECT * FROM documents WHERE cid IN (?,?,?)".
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM documents WHERE cid IN (");
    final int _inputSize = documentCids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // There is one bind argument per element and no others, so the argument index runs from 1 to
    // the collection size.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Arguments are bound in the collection's iteration order. A null element binds NULL, which
    // never equals any cid, so it adds no row.
    for (Long _item : documentCids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfChange = CursorUtil.getColumnIndexOrThrow(_cursor, "change");
      final int _cursorIndexOfLazyChange = CursorUtil.getColumnIndexOrThrow(_cursor, "lazyChange");
      final int _cursorIndexOfLocalChange = CursorUtil.getColumnIndexOrThrow(_cursor, "localChange");
      final int _cursorIndexOfDiffPatchLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "diffPatchLimit");
      final int _cursorIndexOfDiffPatchData = CursorUtil.getColumnIndexOrThrow(_cursor, "diffPatchData");
      final int _cursorIndexOfConflictData = CursorUtil.getColumnIndexOrThrow(_cursor, "conflictData");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      // The query has no ORDER BY, so the result order is not tied to the input order. A cid
      // repeated in the input still returns its row only once.
      final List<DocumentClient> _result = new ArrayList<DocumentClient>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DocumentClient _item_1;
        final Long _tmpCid;
        if (_cursor.isNull(_cursorIndexOfCid)) {
          _tmpCid = null;
        } else {
          _tmpCid = _cursor.getLong(_cursorIndexOfCid);
        }
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        final long _tmpSequence;
        _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
        final long _tmpChange;
        _tmpChange = _cursor.getLong(_cursorIndexOfChange);
        final long _tmpLocalChange;
        _tmpLocalChange = _cursor.getLong(_cursorIndexOfLocalChange);
        // The mapping here matches that of every other query in this class. A change to the column
        // handling must be made in each copy to keep all results alike.
        _item_1 = new DocumentClient(_tmpSid,_tmpCid,_tmpType,_tmpChange,_tmpSequence,_tmpParentId,_tmpLocalChange,_tmpLevel);
        final long _tmpLazyChange;
        _tmpLazyChange = _cursor.getLong(_cursorIndexOfLazyChange);
        _item_1.lazyChange = _tmpLazyChange;
        final boolean _tmpDiffPatchLimit;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDiffPatchLimit);
        _tmpDiffPatchLimit = _tmp != 0;
        _item_1.diffPatchLimit = _tmpDiffPatchLimit;
        final String _tmpDiffPatchData;
        _tmpDiffPatchData = _cursor.getString(_cursorIndexOfDiffPatchData);
        _item_1.diffPatchData = _tmpDiffPatchData;
        final String _tmpConflictData;
        _tmpConflictData = _cursor.getString(_cursorIndexOfConflictData);
        _item_1.conflictData = _tmpConflictData;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item_1.status = null;
        } else {
          _item_1.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DocumentClient> queryDocumentByDocumentSid(Collection<String> documentSids) {
    // Built the same way as the cid lookup but over sid strings; for example, two sids give "WHERE
    // sid IN (?,?)".
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM documents WHERE sid IN (");
    final int _inputSize = documentSids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A null sid binds NULL, and sid IN (NULL) is never true. Rows whose sid was cleared by
    // recreateDocumentByGreaterThanSequence therefore cannot be found through this method.
    for (String _item : documentSids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfChange = CursorUtil.getColumnIndexOrThrow(_cursor, "change");
      final int _cursorIndexOfLazyChange = CursorUtil.getColumnIndexOrThrow(_cursor, "lazyChange");
      final int _cursorIndexOfLocalChange = CursorUtil.getColumnIndexOrThrow(_cursor, "localChange");
      final int _cursorIndexOfDiffPatchLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "diffPatchLimit");
      final int _cursorIndexOfDiffPatchData = CursorUtil.getColumnIndexOrThrow(_cursor, "diffPatchData");
      final int _cursorIndexOfConflictData = CursorUtil.getColumnIndexOrThrow(_cursor, "conflictData");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      // Input sids with no stored row add nothing, so the result can be shorter than the input and
      // is not aligned with it.
      final List<DocumentClient> _result = new ArrayList<DocumentClient>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DocumentClient _item_1;
        final Long _tmpCid;
        if (_cursor.isNull(_cursorIndexOfCid)) {
          _tmpCid = null;
        } else {
          _tmpCid = _cursor.getLong(_cursorIndexOfCid);
        }
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        final long _tmpSequence;
        _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
        final long _tmpChange;
        _tmpChange = _cursor.getLong(_cursorIndexOfChange);
        final long _tmpLocalChange;
        _tmpLocalChange = _cursor.getLong(_cursorIndexOfLocalChange);
        _item_1 = new DocumentClient(_tmpSid,_tmpCid,_tmpType,_tmpChange,_tmpSequence,_tmpParentId,_tmpLocalChange,_tmpLevel);
        final long _tmpLazyChange;
        _tmpLazyChange = _cursor.getLong(_cursorIndexOfLazyChange);
        _item_1.lazyChange = _tmpLazyChange;
        final boolean _tmpDiffPatchLimit;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDiffPatchLimit);
        _tmpDiffPatchLimit = _tmp != 0;
        _item_1.diffPatchLimit = _tmpDiffPatchLimit;
        final String _tmpDiffPatchData;
        _tmpDiffPatchData = _cursor.getString(_cursorIndexOfDiffPatchData);
        _item_1.diffPatchData = _tmpDiffPatchData;
        final String _tmpConflictData;
        _tmpConflictData = _cursor.getString(_cursorIndexOfConflictData);
        _item_1.conflictData = _tmpConflictData;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item_1.status = null;
        } else {
          _item_1.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DocumentClient> queryDocumentConflicted() {
    // Returns every row that has conflict data, with no limit and no ordering, so the whole
    // matching set is loaded into memory at once.
    final String _sql = "SELECT * FROM documents WHERE conflictData IS NOT NULL";
    // The query has zero bind arguments, so the pooled query is acquired with a count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfChange = CursorUtil.getColumnIndexOrThrow(_cursor, "change");
      final int _cursorIndexOfLazyChange = CursorUtil.getColumnIndexOrThrow(_cursor, "lazyChange");
      final int _cursorIndexOfLocalChange = CursorUtil.getColumnIndexOrThrow(_cursor, "localChange");
      final int _cursorIndexOfDiffPatchLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "diffPatchLimit");
      final int _cursorIndexOfDiffPatchData = CursorUtil.getColumnIndexOrThrow(_cursor, "diffPatchData");
      final int _cursorIndexOfConflictData = CursorUtil.getColumnIndexOrThrow(_cursor, "conflictData");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final List<DocumentClient> _result = new ArrayList<DocumentClient>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DocumentClient _item;
        final Long _tmpCid;
        if (_cursor.isNull(_cursorIndexOfCid)) {
          _tmpCid = null;
        } else {
          _tmpCid = _cursor.getLong(_cursorIndexOfCid);
        }
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        final long _tmpSequence;
        _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
        final long _tmpChange;
        _tmpChange = _cursor.getLong(_cursorIndexOfChange);
        final long _tmpLocalChange;
        _tmpLocalChange = _cursor.getLong(_cursorIndexOfLocalChange);
        _item = new DocumentClient(_tmpSid,_tmpCid,_tmpType,_tmpChange,_tmpSequence,_tmpParentId,_tmpLocalChange,_tmpLevel);
        final long _tmpLazyChange;
        _tmpLazyChange = _cursor.getLong(_cursorIndexOfLazyChange);
        _item.lazyChange = _tmpLazyChange;
        final boolean _tmpDiffPatchLimit;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDiffPatchLimit);
        _tmpDiffPatchLimit = _tmp != 0;
        _item.diffPatchLimit = _tmpDiffPatchLimit;
        final String _tmpDiffPatchData;
        _tmpDiffPatchData = _cursor.getString(_cursorIndexOfDiffPatchData);
        _item.diffPatchData = _tmpDiffPatchData;
        // Given the WHERE clause, conflictData read here is non-null for every returned row.
        final String _tmpConflictData;
        _tmpConflictData = _cursor.getString(_cursorIndexOfConflictData);
        _item.conflictData = _tmpConflictData;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DocumentClient> queryDocumentByWaitDownload(int limit) {
    // Picks rows with a nonzero change counter and a status below 100, lowest level first. For
    // example, status 99 qualifies and 100 does not; a NULL status never qualifies, because NULL <
    // 100 is not true.
    final String _sql = "SELECT * FROM documents WHERE change != 0 AND status < 100 ORDER BY level ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // limit caps the batch. Since there is no offset, each call starts again from the first
    // matching row, and a row leaves the result only once its change or status is updated.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfChange = CursorUtil.getColumnIndexOrThrow(_cursor, "change");
      final int _cursorIndexOfLazyChange = CursorUtil.getColumnIndexOrThrow(_cursor, "lazyChange");
      final int _cursorIndexOfLocalChange = CursorUtil.getColumnIndexOrThrow(_cursor, "localChange");
      final int _cursorIndexOfDiffPatchLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "diffPatchLimit");
      final int _cursorIndexOfDiffPatchData = CursorUtil.getColumnIndexOrThrow(_cursor, "diffPatchData");
      final int _cursorIndexOfConflictData = CursorUtil.getColumnIndexOrThrow(_cursor, "conflictData");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final List<DocumentClient> _result = new ArrayList<DocumentClient>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DocumentClient _item;
        final Long _tmpCid;
        if (_cursor.isNull(_cursorIndexOfCid)) {
          _tmpCid = null;
        } else {
          _tmpCid = _cursor.getLong(_cursorIndexOfCid);
        }
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        final long _tmpSequence;
        _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
        final long _tmpChange;
        _tmpChange = _cursor.getLong(_cursorIndexOfChange);
        final long _tmpLocalChange;
        _tmpLocalChange = _cursor.getLong(_cursorIndexOfLocalChange);
        // The change value passed in here is the one that made the row qualify, so it is nonzero
        // for every returned item.
        _item = new DocumentClient(_tmpSid,_tmpCid,_tmpType,_tmpChange,_tmpSequence,_tmpParentId,_tmpLocalChange,_tmpLevel);
        final long _tmpLazyChange;
        _tmpLazyChange = _cursor.getLong(_cursorIndexOfLazyChange);
        _item.lazyChange = _tmpLazyChange;
        final boolean _tmpDiffPatchLimit;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDiffPatchLimit);
        _tmpDiffPatchLimit = _tmp != 0;
        _item.diffPatchLimit = _tmpDiffPatchLimit;
        final String _tmpDiffPatchData;
        _tmpDiffPatchData = _cursor.getString(_cursorIndexOfDiffPatchData);
        _item.diffPatchData = _tmpDiffPatchData;
        final String _tmpConflictData;
        _tmpConflictData = _cursor.getString(_cursorIndexOfConflictData);
        _item.conflictData = _tmpConflictData;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DocumentClient> queryDocumentClientByWaitLazyDownload(int limit) {
    // Same shape as the download query but keyed on lazyChange. A row with both change and
    // lazyChange nonzero, and a status below 100, appears in both lists.
    final String _sql = "SELECT * FROM documents WHERE lazyChange != 0 AND status < 100 ORDER BY level ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single bind argument is the batch size. A limit of 0 returns an empty list.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfChange = CursorUtil.getColumnIndexOrThrow(_cursor, "change");
      final int _cursorIndexOfLazyChange = CursorUtil.getColumnIndexOrThrow(_cursor, "lazyChange");
      final int _cursorIndexOfLocalChange = CursorUtil.getColumnIndexOrThrow(_cursor, "localChange");
      final int _cursorIndexOfDiffPatchLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "diffPatchLimit");
      final int _cursorIndexOfDiffPatchData = CursorUtil.getColumnIndexOrThrow(_cursor, "diffPatchData");
      final int _cursorIndexOfConflictData = CursorUtil.getColumnIndexOrThrow(_cursor, "conflictData");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final List<DocumentClient> _result = new ArrayList<DocumentClient>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DocumentClient _item;
        final Long _tmpCid;
        if (_cursor.isNull(_cursorIndexOfCid)) {
          _tmpCid = null;
        } else {
          _tmpCid = _cursor.getLong(_cursorIndexOfCid);
        }
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        final long _tmpSequence;
        _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
        final long _tmpChange;
        _tmpChange = _cursor.getLong(_cursorIndexOfChange);
        final long _tmpLocalChange;
        _tmpLocalChange = _cursor.getLong(_cursorIndexOfLocalChange);
        _item = new DocumentClient(_tmpSid,_tmpCid,_tmpType,_tmpChange,_tmpSequence,_tmpParentId,_tmpLocalChange,_tmpLevel);
        final long _tmpLazyChange;
        _tmpLazyChange = _cursor.getLong(_cursorIndexOfLazyChange);
        _item.lazyChange = _tmpLazyChange;
        final boolean _tmpDiffPatchLimit;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDiffPatchLimit);
        _tmpDiffPatchLimit = _tmp != 0;
        _item.diffPatchLimit = _tmpDiffPatchLimit;
        final String _tmpDiffPatchData;
        _tmpDiffPatchData = _cursor.getString(_cursorIndexOfDiffPatchData);
        _item.diffPatchData = _tmpDiffPatchData;
        final String _tmpConflictData;
        _tmpConflictData = _cursor.getString(_cursorIndexOfConflictData);
        _item.conflictData = _tmpConflictData;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DocumentClient> queryDocumentClientByWaitLazyDownload(List<Long> uploadCids) {
    // This overload drops the LIMIT and instead restricts the lazy-download filter to the given
    // cids, still ordered by level.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM documents WHERE lazyChange != 0 AND status < 100 AND cid IN (");
    final int _inputSize = uploadCids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // The closing parenthesis and the ORDER BY are appended after the placeholders; for example,
    // two cids give "... AND cid IN (?,?) ORDER BY level ASC".
    _stringBuilder.append(") ORDER BY level ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // The fixed conditions take no arguments, so cids are bound from index 1 in list order. A null
    // cid binds NULL and matches nothing.
    for (Long _item : uploadCids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfChange = CursorUtil.getColumnIndexOrThrow(_cursor, "change");
      final int _cursorIndexOfLazyChange = CursorUtil.getColumnIndexOrThrow(_cursor, "lazyChange");
      final int _cursorIndexOfLocalChange = CursorUtil.getColumnIndexOrThrow(_cursor, "localChange");
      final int _cursorIndexOfDiffPatchLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "diffPatchLimit");
      final int _cursorIndexOfDiffPatchData = CursorUtil.getColumnIndexOrThrow(_cursor, "diffPatchData");
      final int _cursorIndexOfConflictData = CursorUtil.getColumnIndexOrThrow(_cursor, "conflictData");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      // Cids in the list that fail the lazyChange or status test are left out without notice, so
      // the result may be a subset of the input.
      final List<DocumentClient> _result = new ArrayList<DocumentClient>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DocumentClient _item_1;
        final Long _tmpCid;
        if (_cursor.isNull(_cursorIndexOfCid)) {
          _tmpCid = null;
        } else {
          _tmpCid = _cursor.getLong(_cursorIndexOfCid);
        }
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        final long _tmpSequence;
        _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
        final long _tmpChange;
        _tmpChange = _cursor.getLong(_cursorIndexOfChange);
        final long _tmpLocalChange;
        _tmpLocalChange = _cursor.getLong(_cursorIndexOfLocalChange);
        _item_1 = new DocumentClient(_tmpSid,_tmpCid,_tmpType,_tmpChange,_tmpSequence,_tmpParentId,_tmpLocalChange,_tmpLevel);
        final long _tmpLazyChange;
        _tmpLazyChange = _cursor.getLong(_cursorIndexOfLazyChange);
        _item_1.lazyChange = _tmpLazyChange;
        final boolean _tmpDiffPatchLimit;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDiffPatchLimit);
        _tmpDiffPatchLimit = _tmp != 0;
        _item_1.diffPatchLimit = _tmpDiffPatchLimit;
        final String _tmpDiffPatchData;
        _tmpDiffPatchData = _cursor.getString(_cursorIndexOfDiffPatchData);
        _item_1.diffPatchData = _tmpDiffPatchData;
        final String _tmpConflictData;
        _tmpConflictData = _cursor.getString(_cursorIndexOfConflictData);
        _item_1.conflictData = _tmpConflictData;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item_1.status = null;
        } else {
          _item_1.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DocumentClient> queryDocumentByWaitUpload(int limit) {
    // Selects rows with only local work pending: change and lazyChange must both be exactly 0 and
    // localChange nonzero. For example, change 0, lazyChange 0 and localChange 3 qualifies, while
    // change 1 with the same localChange does not; a NULL counter fails the = 0 test.
    final String _sql = "SELECT * FROM documents WHERE change = 0 AND lazyChange = 0 AND localChange != 0 ORDER BY level ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Unlike the two download queries, this one does not test status.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfChange = CursorUtil.getColumnIndexOrThrow(_cursor, "change");
      final int _cursorIndexOfLazyChange = CursorUtil.getColumnIndexOrThrow(_cursor, "lazyChange");
      final int _cursorIndexOfLocalChange = CursorUtil.getColumnIndexOrThrow(_cursor, "localChange");
      final int _cursorIndexOfDiffPatchLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "diffPatchLimit");
      final int _cursorIndexOfDiffPatchData = CursorUtil.getColumnIndexOrThrow(_cursor, "diffPatchData");
      final int _cursorIndexOfConflictData = CursorUtil.getColumnIndexOrThrow(_cursor, "conflictData");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final List<DocumentClient> _result = new ArrayList<DocumentClient>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DocumentClient _item;
        final Long _tmpCid;
        if (_cursor.isNull(_cursorIndexOfCid)) {
          _tmpCid = null;
        } else {
          _tmpCid = _cursor.getLong(_cursorIndexOfCid);
        }
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        final long _tmpSequence;
        _tmpSequence = _cursor.getLong(_cursorIndexOfSequence);
        final long _tmpChange;
        _tmpChange = _cursor.getLong(_cursorIndexOfChange);
        final long _tmpLocalChange;
        _tmpLocalChange = _cursor.getLong(_cursorIndexOfLocalChange);
        // The localChange passed in is nonzero for every returned row, including -1 for rows
        // marked by recreateDocumentByGreaterThanSequence.
        _item = new DocumentClient(_tmpSid,_tmpCid,_tmpType,_tmpChange,_tmpSequence,_tmpParentId,_tmpLocalChange,_tmpLevel);
        final long _tmpLazyChange;
        _tmpLazyChange = _cursor.getLong(_cursorIndexOfLazyChange);
        _item.lazyChange = _tmpLazyChange;
        final boolean _tmpDiffPatchLimit;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDiffPatchLimit);
        _tmpDiffPatchLimit = _tmp != 0;
        _item.diffPatchLimit = _tmpDiffPatchLimit;
        final String _tmpDiffPatchData;
        _tmpDiffPatchData = _cursor.getString(_cursorIndexOfDiffPatchData);
        _item.diffPatchData = _tmpDiffPatchData;
        final String _tmpConflictData;
        _tmpConflictData = _cursor.getString(_cursorIndexOfConflictData);
        _item.conflictData = _tmpConflictData;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _item.status = null;
        } else {
          _item.status = _cursor.getInt(_cursorIndexOfStatus);
        }
        _result.add(_item);
      }
      // When nothing is pending, this is an empty list rather than null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
