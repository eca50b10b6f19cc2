/*
 * Reads and writes the folders table for FolderDao through DaoSupport. A row mapper builds whole
 * FolderPo rows, and inline mappers build the card and list view objects. Whole-entity writes use
 * the insert and update adapters built in the constructor; the rename and the deletes are single
 * statements that DaoSupport.exec runs in a transaction. Folder lists come out most recently
 * updated first.
 */
package com.weldalin.mogu.mvp.model.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;

import com.weldalin.mogu.data.po.writer.FolderPo;
import com.weldalin.mogu.data.vo.FolderCardVo;
import com.weldalin.mogu.data.vo.NoteMoveFolderVo;
import com.weldalin.mogu.data.vo.NotebookFolderVo;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FolderDao_Impl implements FolderDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FolderPo> __insertionAdapterOfFolderPo;

  private final EntityDeletionOrUpdateAdapter<FolderPo> __updateAdapterOfFolderPo;

  public FolderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // This order is shared by INSERT and SET; the updater binds id again as the sixth argument,
    // for WHERE.
    final DaoSupport.Values<FolderPo> values = v -> new Object[]{v.id, v.name, v.sort, v.createdAt, v.updatedAt};
    this.__insertionAdapterOfFolderPo = DaoSupport.inserter(__db, "INSERT OR ABORT INTO `folders` (`id`,`name`,`sort`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?)", values);
    this.__updateAdapterOfFolderPo = DaoSupport.updater(__db, "UPDATE OR ABORT `folders` SET `id` = ?,`name` = ?,`sort` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?", values);
  }

  // Sets id only when it was selected; the other fields come back null for an absent column or,
  // for the numbers, a SQL NULL.
  static FolderPo __entityCursorConverter_FolderPo(Cursor c) {
    final FolderPo _entity = new FolderPo();
    final int _id = CursorUtil.getColumnIndex(c, "id");
    if (_id != -1) _entity.id = c.getLong(_id);
    _entity.name = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "name"));
    _entity.sort = DaoSupport.getInt(c, CursorUtil.getColumnIndex(c, "sort"));
    _entity.createdAt = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "createdAt"));
    _entity.updatedAt = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "updatedAt"));
    return _entity;
  }

  @Override
  public void create(FolderPo note) {
    DaoSupport.insert(__db, __insertionAdapterOfFolderPo, Collections.singletonList(note));
  }

  @Override
  public void creates(List<FolderPo> note) {
    DaoSupport.insert(__db, __insertionAdapterOfFolderPo, note);
  }

  @Override
  public void updates(List<FolderPo> note) {
    DaoSupport.update(__db, __updateAdapterOfFolderPo, note);
  }

  // Changes only the name and leaves updatedAt as it is, so the folder keeps its place in lists
  // ordered by updatedAt.
  @Override
  public void updateName(long folderId, String name) {
    DaoSupport.exec(__db, "UPDATE folders SET name = ? WHERE id = ?", name, folderId);
  }

  // Null when no folder has this id.
  @Override
  public FolderPo getById(long folderId) {
    return DaoSupport.one(__db, "SELECT * FROM folders WHERE id = ?", FolderDao_Impl::__entityCursorConverter_FolderPo, folderId);
  }

  // Deletes only the folder row; this statement does not touch notes.
  @Override
  public void deleteById(long id) {
    DaoSupport.exec(__db, "DELETE FROM folders WHERE id = ?", id);
  }

  @Override
  public void deleteByIdList(List<Long> ids) {
    // :ids is expanded into one placeholder per id.
    DaoSupport.exec(__db, "DELETE FROM folders WHERE id IN (:ids)", ids);
  }

  @Override
  public List<FolderPo> queryByIdList(Collection<Long> ids) {
    return DaoSupport.list(__db, "SELECT * FROM folders WHERE id IN (:ids)", FolderDao_Impl::__entityCursorConverter_FolderPo, ids);
  }

  // IFNULL keeps each name non-null.
  @Override
  public List<NoteMoveFolderVo> listNoteMoveFolderVo() {
    return DaoSupport.list(__db, "SELECT id, IFNULL(name, '') FROM folders ORDER BY updatedAt DESC", c -> new NoteMoveFolderVo(c.getLong(0), c.getString(1)));
  }

  /** Folders last updated first, each with its note count. */
  @Override
  public List<NotebookFolderVo> listNotebookFolderVo() {
    // COUNT(notes.id) skips the NULL of an unmatched LEFT JOIN row, so an empty folder gets 0
    // rather than 1, and one with three notes gets 3. GROUP BY folders.id folds the joined rows
    // back into one row per folder.
    final String _sql = "SELECT folders.id, IFNULL(folders.name, ''), COUNT(notes.id), IFNULL(folders.updatedAt, 0) FROM folders"
        + " LEFT JOIN notes ON notes.folderId = folders.id GROUP BY folders.id ORDER BY folders.updatedAt DESC";
    return DaoSupport.list(__db, _sql, c -> new NotebookFolderVo(c.getLong(0), c.getString(1), c.getInt(2), c.getLong(3)));
  }

  /** The argument is the folder id. */
  @Override
  public FolderCardVo getFolderCardVo(long folderId) {
    // Null when no folder has this id; a NULL name becomes ''.
    return DaoSupport.one(__db, "SELECT id, IFNULL(name, '') FROM folders WHERE id = ?", c -> new FolderCardVo(c.getLong(0), c.getString(1)), folderId);
  }
}
