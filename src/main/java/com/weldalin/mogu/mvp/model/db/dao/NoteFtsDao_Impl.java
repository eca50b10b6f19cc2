/*
 * Deletes and searches rows of the noteFts full-text table. The caller's query string goes
 * straight to MATCH, and results are paged with LIMIT and OFFSET.
 */
package com.weldalin.mogu.mvp.model.db.dao;

import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;

import com.weldalin.mogu.data.po.fts.NoteFtsPo;

import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NoteFtsDao_Impl implements NoteFtsDao {
  // Room DAO over the noteFts full-text table.
  private final RoomDatabase __db;

  public NoteFtsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public void deleteByNoteId(long noteId) {
    DaoSupport.exec(__db, "DELETE FROM noteFts WHERE noteId == ?", noteId);
  }

  @Override
  public List<NoteFtsPo> searchNoteContent(String query, int limit, int offset) {
    // Paging example: limit 20 with offset 40 returns the third page of matches. A missing noteId
    // or content column throws instead of yielding -1.
    return DaoSupport.list(__db, "SELECT * FROM noteFts WHERE content MATCH ? LIMIT ? offset ?", c -> {
      final NoteFtsPo _item = new NoteFtsPo();
      _item.noteId = DaoSupport.getLong(c, CursorUtil.getColumnIndexOrThrow(c, "noteId"));
      _item.content = c.getString(CursorUtil.getColumnIndexOrThrow(c, "content"));
      return _item;
    }, query, limit, offset);
  }

  @Override
  public List<Long> searchNoteIdByNoteContent(String query, int limit, int offset) {
    // Uses the same match and paging as searchNoteContent, but reads only noteId.
    return DaoSupport.list(__db, "SELECT noteId FROM noteFts WHERE content MATCH ? LIMIT ? offset ?", DaoSupport.LONG, query, limit, offset);
  }
}
