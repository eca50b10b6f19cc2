/*
 * Stores notes in the notes table and reads them back either as full NotePo rows or as the lighter
 * NotebookNoteVo used for notebook lists. Inserts and updates share one eleven-value column
 * lambda. Full reads go through the static converter by column name, while list reads append a
 * WHERE clause to VO_COLUMNS and map columns by position through vo.
 */
package com.weldalin.mogu.mvp.model.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;

import com.weldalin.mogu.data.po.writer.NotePo;
import com.weldalin.mogu.data.vo.NotebookNoteVo;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NoteDao_Impl implements NoteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NotePo> __insertionAdapterOfNotePo;

  private final EntityDeletionOrUpdateAdapter<NotePo> __updateAdapterOfNotePo;

  public NoteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Eleven values in the order of both the INSERT column list and the UPDATE SET list. If one of
    // the three is reordered, the others must follow, or values land in the wrong columns.
    final DaoSupport.Values<NotePo> values = v -> new Object[]{v.id, v.title, v.content, v.image, v.imageThumb, v.style, v.wordCount, v.folderId, v.sort, v.createdAt, v.updatedAt};
    this.__insertionAdapterOfNotePo = DaoSupport.inserter(__db, "INSERT OR ABORT INTO `notes` (`id`,`title`,`content`,`image`,`imageThumb`,`style`,`wordCount`,`folderId`,`sort`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)", values);
    this.__updateAdapterOfNotePo = DaoSupport.updater(__db, "UPDATE OR ABORT `notes` SET `id` = ?,`title` = ?,`content` = ?,`image` = ?,`imageThumb` = ?,`style` = ?,`wordCount` = ?,`folderId` = ?,`sort` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?", values);
  }

  // id is filled only when the projection has an id column; the other ten fields pass their
  // possibly -1 index to the DaoSupport getters.
  static NotePo __entityCursorConverter_NotePo(Cursor c) {
    final NotePo _entity = new NotePo();
    final int _id = CursorUtil.getColumnIndex(c, "id");
    if (_id != -1) _entity.id = c.getLong(_id);
    _entity.title = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "title"));
    _entity.content = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "content"));
    _entity.image = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "image"));
    _entity.imageThumb = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "imageThumb"));
    _entity.style = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "style"));
    _entity.wordCount = DaoSupport.getInt(c, CursorUtil.getColumnIndex(c, "wordCount"));
    _entity.folderId = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "folderId"));
    _entity.sort = DaoSupport.getInt(c, CursorUtil.getColumnIndex(c, "sort"));
    _entity.createdAt = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "createdAt"));
    _entity.updatedAt = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "updatedAt"));
    return _entity;
  }

  // IFNULL turns a missing folderId, title, image, style or updatedAt into 0 or the empty string,
  // so the view object never gets NULL there. The trailing space lets callers append WHERE
  // directly, giving "... FROM notes WHERE folderId = ? ...".
  private static final String VO_COLUMNS = "SELECT id, IFNULL(folderId, 0), IFNULL(title, ''), IFNULL(image, ''), IFNULL(style, ''), IFNULL(updatedAt, 0) FROM notes ";

  // Reads by position, so the constructor arguments must follow the six columns of VO_COLUMNS in
  // order.
  private static NotebookNoteVo vo(Cursor c) {
    return new NotebookNoteVo(c.getLong(0), c.getLong(1), c.getString(2), c.getString(3), c.getString(4), c.getLong(5));
  }

  @Override
  public void create(NotePo note) {
    DaoSupport.insert(__db, __insertionAdapterOfNotePo, Collections.singletonList(note));
  }

  @Override
  public void creates(List<NotePo> notes) {
    DaoSupport.insert(__db, __insertionAdapterOfNotePo, notes);
  }

  @Override
  public void updates(List<NotePo> notes) {
    DaoSupport.update(__db, __updateAdapterOfNotePo, notes);
  }

  @Override
  public void deleteById(long noteId) {
    DaoSupport.exec(__db, "DELETE FROM notes WHERE id = ?", noteId);
  }

  @Override
  public void deleteByIdList(List<Long> ids) {
    DaoSupport.exec(__db, "DELETE FROM notes WHERE id IN (:ids)", ids);
  }

  @Override
  public NotePo getNote(long noteId) {
    return DaoSupport.one(__db, "SELECT * FROM notes WHERE id = ?", NoteDao_Impl::__entityCursorConverter_NotePo, noteId);
  }

  @Override
  public List<NotePo> queryByIdList(Collection<Long> ids) {
    return DaoSupport.list(__db, "SELECT * FROM notes WHERE id IN (:ids)", NoteDao_Impl::__entityCursorConverter_NotePo, ids);
  }

  @Override
  public List<Long> listNoteIdByFolderId(long folderId) {
    // Returns the folder's note ids in no stated order, unlike listNotebookNoteVo, which sorts by
    // updatedAt.
    return DaoSupport.list(__db, "SELECT id FROM notes WHERE folderId = ?", DaoSupport.LONG, folderId);
  }

  @Override
  public List<NotebookNoteVo> listNotebookNoteVo(long folderId) {
    // Sorting uses the raw updatedAt column. SQLite ranks NULL below any value, so notes without a
    // timestamp come last, even though their row reports 0.
    return DaoSupport.list(__db, VO_COLUMNS + "WHERE folderId = ? ORDER BY updatedAt DESC", NoteDao_Impl::vo, folderId);
  }

  @Override
  public List<NotebookNoteVo> listNotebookNoteVo(List<Long> noteIds) {
    return DaoSupport.list(__db, VO_COLUMNS + "WHERE id IN (:ids) ORDER BY updatedAt DESC", NoteDao_Impl::vo, noteIds);
  }
}
