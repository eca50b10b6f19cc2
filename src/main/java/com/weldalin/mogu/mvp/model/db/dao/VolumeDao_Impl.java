/*
 * Reads and writes the volumes of books in the `volumes` table through DaoSupport, on the
 * RoomDatabase passed to the constructor. Inserts and updates go through two statement adapters
 * built once from one shared field array, and every query that returns whole rows maps them with
 * the same cursor converter. Queries about the contents keep rows whose trashedAt is 0 and order
 * them by sort, while the trash check keeps rows with any other trashedAt. listIdDependBookDelete
 * selects exactly the rows that dependBookDelete removes for the same book, so calling it first
 * yields the ids about to go.
 */
package com.weldalin.mogu.mvp.model.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;

import com.weldalin.mogu.data.po.writer.VolumePo;
import com.weldalin.mogu.data.vo.VolumeManageVo;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VolumeDao_Impl implements VolumeDao {
  private final RoomDatabase __db;

  // Its statement uses OR ABORT, so inserting a volume whose id already exists fails instead of
  // replacing the row.
  private final EntityInsertionAdapter<VolumePo> __insertionAdapterOfVolumePo;

  private final EntityDeletionOrUpdateAdapter<VolumePo> __updateAdapterOfVolumePo;

  public VolumeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Both statements bind this array in the order of their column lists; changing the order here
    // or in either SQL string without the other puts values into the wrong columns.
    final DaoSupport.Values<VolumePo> values = v -> new Object[]{v.id, v.bookId, v.name, v.intro, v.trashedAt, v.sort};
    this.__insertionAdapterOfVolumePo = DaoSupport.inserter(__db, "INSERT OR ABORT INTO `volumes` (`id`,`bookId`,`name`,`intro`,`trashedAt`,`sort`) VALUES (?,?,?,?,?,?)", values);
    this.__updateAdapterOfVolumePo = DaoSupport.updater(__db, "UPDATE OR ABORT `volumes` SET `id` = ?,`bookId` = ?,`name` = ?,`intro` = ?,`trashedAt` = ?,`sort` = ? WHERE `id` = ?", values);
  }

  // Looks up every column by name, so it also serves queries that select only some columns; a
  // missing column gives index -1, and id then keeps its default.
  static VolumePo __entityCursorConverter_VolumePo(Cursor c) {
    final VolumePo _entity = new VolumePo();
    final int _id = CursorUtil.getColumnIndex(c, "id");
    if (_id != -1) _entity.id = c.getLong(_id);
    _entity.bookId = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "bookId"));
    _entity.name = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "name"));
    _entity.intro = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "intro"));
    _entity.trashedAt = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "trashedAt"));
    _entity.sort = DaoSupport.getInt(c, CursorUtil.getColumnIndex(c, "sort"));
    return _entity;
  }

  private List<VolumePo> list(String sql, Object... args) {
    return DaoSupport.list(__db, sql, VolumeDao_Impl::__entityCursorConverter_VolumePo, args);
  }

  @Override
  public void create(VolumePo volume) {
    // Wraps the one volume in a list so that single and batch inserts share the same DaoSupport
    // path.
    DaoSupport.insert(__db, __insertionAdapterOfVolumePo, Collections.singletonList(volume));
  }

  @Override
  public void creates(List<VolumePo> volumes) {
    DaoSupport.insert(__db, __insertionAdapterOfVolumePo, volumes);
  }

  @Override
  public void updates(List<VolumePo> volumes) {
    DaoSupport.update(__db, __updateAdapterOfVolumePo, volumes);
  }

  @Override
  public void deleteById(long volumeId) {
    DaoSupport.exec(__db, "DELETE FROM volumes WHERE id = ?", volumeId);
  }

  @Override
  public void deleteByIdList(List<Long> ids) {
    DaoSupport.exec(__db, "DELETE FROM volumes WHERE id IN (:ids)", ids);
  }

  @Override
  public VolumePo getById(long volumeId) {
    return DaoSupport.one(__db, "SELECT * FROM volumes WHERE id = ?", VolumeDao_Impl::__entityCursorConverter_VolumePo, volumeId);
  }

  @Override
  public long getBookId(long volumeId) {
    return DaoSupport.number(__db, "SELECT bookId FROM volumes WHERE id = ?", volumeId);
  }

  @Override
  public List<VolumePo> queryByIdList(Collection<Long> ids) {
    return list("SELECT * FROM volumes WHERE id IN (:ids)", ids);
  }

  @Override
  public List<VolumePo> queryInContents(long bookId) {
    return list("SELECT * FROM volumes WHERE bookId = ? AND trashedAt == 0 ORDER BY sort ASC", bookId);
  }

  @Override
  public List<VolumePo> queryInContentsDesc(long bookId) {
    return list("SELECT * FROM volumes WHERE bookId = ? AND trashedAt == 0 ORDER BY sort DESC", bookId);
  }

  @Override
  public VolumePo queryInContentsEnd(long bookId) {
    return DaoSupport.one(__db, "SELECT * FROM volumes WHERE bookId = ? AND trashedAt == 0 ORDER BY sort DESC LIMIT 1", VolumeDao_Impl::__entityCursorConverter_VolumePo, bookId);
  }

  @Override
  public List<VolumeManageVo> getInManage(long bookId) {
    // The LEFT JOIN keeps volumes without chapters, and the chapter trash check sits in the ON
    // clause rather than WHERE so those volumes still appear: COUNT over the chapter id gives 0
    // and the NULL sum becomes 0. Volumes themselves are not filtered by trashedAt. Example:
    // chapters of 1200 and 800 words plus a trashed one of 500 give count 2 and total 2000.
    final String _sql = "SELECT volumes.id, volumes.bookId, IFNULL(volumes.name, ''), volumes.sort, COUNT(chapters.id), IFNULL(SUM(chapters.wordCount), 0), IFNULL(volumes.intro, '')"
        + " FROM volumes LEFT JOIN chapters ON chapters.volumeId = volumes.id AND chapters.trashedAt == 0"
        + " WHERE volumes.bookId = ? GROUP BY volumes.id ORDER BY volumes.sort ASC";
    // Cursor positions 0 to 6 follow the SELECT list, so the two must change together.
    return DaoSupport.list(__db, _sql, c -> new VolumeManageVo(c.getLong(0), c.getLong(1), c.getString(2), c.getInt(3), c.getInt(4), c.getInt(5), c.getString(6)), bookId);
  }

  @Override
  public List<VolumePo> getVolumeNameById(Collection<Long> ids) {
    // Rows carry only id and name; the other fields stay as the converter leaves them for absent
    // columns.
    return list("SELECT id, name FROM volumes WHERE id IN (:ids)", ids);
  }

  @Override
  public int getMaxSortByBookId(long bookId) {
    // The highest sort among volumes in the contents, the same row queryInContentsEnd returns,
    // narrowed to int.
    return (int) DaoSupport.number(__db, "SELECT sort FROM volumes WHERE bookId = ? AND trashedAt == 0 ORDER BY sort DESC LIMIT 1", bookId);
  }

  @Override
  public void updateTrashById(long volumeId, long trashedAt) {
    // Passing 0 returns the volume to the contents; any other value puts it in the trash.
    DaoSupport.exec(__db, "UPDATE volumes SET trashedAt = ? WHERE id = ?", trashedAt, volumeId);
  }

  @Override
  public boolean exist(long volumeId) {
    return DaoSupport.number(__db, "SELECT COUNT(*) FROM volumes WHERE id = ? AND trashedAt == 0", volumeId) > 0;
  }

  @Override
  public boolean existById(long volumeId) {
    // Same check as exist, so a volume in the trash counts as not existing here.
    return exist(volumeId);
  }

  @Override
  public boolean existTrash(long volumeId) {
    return DaoSupport.number(__db, "SELECT COUNT(*) FROM volumes WHERE id = ? AND trashedAt != 0", volumeId) > 0;
  }

  @Override
  public List<Long> listIdDependBookDelete(long bookId) {
    // Includes trashed volumes, matching the delete below.
    return DaoSupport.list(__db, "SELECT id FROM volumes WHERE bookId = ?", DaoSupport.LONG, bookId);
  }

  @Override
  public void dependBookDelete(long bookId) {
    DaoSupport.exec(__db, "DELETE FROM volumes WHERE bookId = ?", bookId);
  }

  @Override
  public List<VolumePo> listInBookBackup(long bookId, int limit, int offset) {
    // The id tie-break keeps page boundaries fixed when volumes share a sort value; for example,
    // limit 50 with offset 100 gives rows 101 to 150.
    return list("SELECT * FROM volumes WHERE bookId = ? AND trashedAt == 0 ORDER BY sort ASC, id ASC LIMIT ? OFFSET ?", bookId, limit, offset);
  }

  @Override
  public List<VolumePo> findProblemData() {
    // A volume qualifies when its bookId matches no row of books.
    return list("SELECT * FROM volumes WHERE NOT EXISTS (SELECT 1 FROM books WHERE books.id = volumes.bookId)");
  }
}
