/*
 * Fills and reads the named_words lexicon. Words are inserted in bulk through one insertion
 * adapter, and random picks run whatever query the caller built, reading only the first column of
 * each row; random reuses listRandom and keeps its first result.
 */
package com.weldalin.mogu.mvp.model.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.weldalin.mogu.data.po.app.NamedWordPo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NamedDao_Impl implements NamedDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NamedWordPo> __insertionAdapterOfNamedWordPo;

  public NamedDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // id is generated: nullif turns the unset 0 into NULL, so SQLite assigns the row id.
    this.__insertionAdapterOfNamedWordPo = DaoSupport.inserter(__db, "INSERT OR ABORT INTO `named_words` (`id`,`category`,`type`,`condition`,`length`,`location`,`content`) VALUES (nullif(?, 0),?,?,?,?,?,?)",
        v -> new Object[]{v.id, v.category, v.type, v.condition, v.length, v.location, v.content});
  }

  @Override
  public boolean isExist() {
    // EXISTS yields 0 or 1 and stops at the first row it finds, so the check does not scan the
    // whole lexicon.
    return DaoSupport.number(__db, "SELECT EXISTS (SELECT 1 FROM named_words)") != 0;
  }

  @Override
  public void creates(Collection<NamedWordPo> words) {
    DaoSupport.insert(__db, __insertionAdapterOfNamedWordPo, words);
  }

  @Override
  public List<String> listRandom(SupportSQLiteQuery query) {
    // Room's guard against a blocking query inside a suspending transaction. The cursor is then
    // closed in finally, even if reading a row throws.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(_cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public String random(SupportSQLiteQuery query) {
    final List<String> _result = listRandom(query);
    // Every row of the query is read and only the first is kept; an empty result gives null.
    return _result.isEmpty() ? null : _result.get(0);
  }
}
