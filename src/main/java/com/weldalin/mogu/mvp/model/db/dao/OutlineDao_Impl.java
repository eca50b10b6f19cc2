/*
 * Maps outlines between OutlinePo and the outlines table. A row is in the contents while trashedAt
 * is 0 and in the trash otherwise, and most per-book reads filter on that: the contents, sort and
 * backup lists take trashedAt 0 and the trash list takes the rest, while the delete helpers and
 * the orphan search ignore it. Writes share one column lambda across the insert and update
 * adapters; reads use the static converter through list, or map projected columns by position.
 */
package com.weldalin.mogu.mvp.model.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;

import com.weldalin.mogu.data.po.writer.OutlinePo;
import com.weldalin.mogu.data.vo.OutlineContentsVo;
import com.weldalin.mogu.data.vo.OutlineSortVo;
import com.weldalin.mogu.data.vo.OutlineTrashVo;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OutlineDao_Impl implements OutlineDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OutlinePo> __insertionAdapterOfOutlinePo;

  private final EntityDeletionOrUpdateAdapter<OutlinePo> __updateAdapterOfOutlinePo;

  public OutlineDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Nine values in the order of the INSERT columns and of the UPDATE SET list; keep all three in
    // step.
    final DaoSupport.Values<OutlinePo> values = v -> new Object[]{v.id, v.bookId, v.title, v.content, v.wordCount, v.createdAt, v.updatedAt, v.trashedAt, v.sort};
    this.__insertionAdapterOfOutlinePo = DaoSupport.inserter(__db, "INSERT OR ABORT INTO `outlines` (`id`,`bookId`,`title`,`content`,`wordCount`,`createdAt`,`updatedAt`,`trashedAt`,`sort`) VALUES (?,?,?,?,?,?,?,?,?)", values);
    this.__updateAdapterOfOutlinePo = DaoSupport.updater(__db, "UPDATE OR ABORT `outlines` SET `id` = ?,`bookId` = ?,`title` = ?,`content` = ?,`wordCount` = ?,`createdAt` = ?,`updatedAt` = ?,`trashedAt` = ?,`sort` = ? WHERE `id` = ?", values);
  }

  // id is set only when the projection has it; the other columns pass their possibly -1 index to
  // the DaoSupport getters.
  static OutlinePo __entityCursorConverter_OutlinePo(Cursor c) {
    final OutlinePo _entity = new OutlinePo();
    final int _id = CursorUtil.getColumnIndex(c, "id");
    if (_id != -1) _entity.id = c.getLong(_id);
    _entity.bookId = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "bookId"));
    _entity.title = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "title"));
    _entity.content = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "content"));
    _entity.wordCount = DaoSupport.getInt(c, CursorUtil.getColumnIndex(c, "wordCount"));
    _entity.createdAt = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "createdAt"));
    _entity.updatedAt = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "updatedAt"));
    _entity.trashedAt = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "trashedAt"));
    _entity.sort = DaoSupport.getInt(c, CursorUtil.getColumnIndex(c, "sort"));
    return _entity;
  }

  // Shared path for every query here that returns whole OutlinePo rows through the converter.
  private List<OutlinePo> list(String sql, Object... args) {
    return DaoSupport.list(__db, sql, OutlineDao_Impl::__entityCursorConverter_OutlinePo, args);
  }

  @Override
  public void create(OutlinePo outline) {
    DaoSupport.insert(__db, __insertionAdapterOfOutlinePo, Collections.singletonList(outline));
  }

  @Override
  public void creates(List<OutlinePo> outlines) {
    DaoSupport.insert(__db, __insertionAdapterOfOutlinePo, outlines);
  }

  @Override
  public void updates(List<OutlinePo> outlines) {
    DaoSupport.update(__db, __updateAdapterOfOutlinePo, outlines);
  }

  @Override
  public void deleteById(long outlineId) {
    DaoSupport.exec(__db, "DELETE FROM outlines WHERE id = ?", outlineId);
  }

  @Override
  public void deleteByIdList(List<Long> ids) {
    DaoSupport.exec(__db, "DELETE FROM outlines WHERE id IN (:ids)", ids);
  }

  @Override
  public OutlinePo getById(long outlineId) {
    return DaoSupport.one(__db, "SELECT * FROM outlines WHERE id = ?", OutlineDao_Impl::__entityCursorConverter_OutlinePo, outlineId);
  }

  @Override
  public List<OutlinePo> queryByIdList(Collection<Long> ids) {
    return list("SELECT * FROM outlines WHERE id IN (:ids)", ids);
  }

  @Override
  public List<OutlineContentsVo> listOutlineContentsByBookId(long bookId) {
    // IFNULL gives the view objects empty strings instead of a NULL title or content.
    return DaoSupport.list(__db, "SELECT id, bookId, IFNULL(title, ''), IFNULL(content, '') FROM outlines WHERE bookId = ? AND trashedAt == 0 ORDER BY sort ASC",
        c -> new OutlineContentsVo(c.getLong(0), c.getLong(1), c.getString(2), c.getString(3)), bookId);
  }

  @Override
  public List<OutlineSortVo> listSortByBookId(long bookId) {
    return DaoSupport.list(__db, "SELECT id, IFNULL(title, ''), IFNULL(sort, 0) FROM outlines WHERE bookId = ? AND trashedAt == 0 ORDER BY sort ASC",
        c -> new OutlineSortVo(c.getLong(0), c.getString(1), c.getInt(2)), bookId);
  }

  @Override
  public List<OutlineTrashVo> listTrashByBookId(long bookId) {
    return DaoSupport.list(__db, "SELECT id, IFNULL(title, ''), IFNULL(content, ''), trashedAt FROM outlines WHERE bookId = ? AND trashedAt != 0 ORDER BY trashedAt DESC",
        c -> new OutlineTrashVo(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3)), bookId);
  }

  @Override
  public int getMaxSortByBookId(long bookId) {
    // Only outlines in contents count: sorts 1 and 4 in contents plus 9 in the trash give 4. The
    // number is cast to int.
    return (int) DaoSupport.number(__db, "SELECT sort FROM outlines WHERE bookId = ? AND trashedAt == 0 ORDER BY sort DESC LIMIT 1", bookId);
  }

  @Override
  public void updateTrashById(long outlineId, long trashedAt) {
    // A nonzero trashedAt moves the outline to the trash list and 0 brings it back into contents,
    // because the lists filter on exactly that value.
    DaoSupport.exec(__db, "UPDATE outlines SET trashedAt = ? WHERE id = ?", trashedAt, outlineId);
  }

  @Override
  public List<Long> listIdDependBookDelete(long bookId) {
    // There is no trashedAt filter here, matching dependBookDelete, which removes the same set of
    // rows.
    return DaoSupport.list(__db, "SELECT id FROM outlines WHERE bookId = ?", DaoSupport.LONG, bookId);
  }

  @Override
  public void dependBookDelete(long bookId) {
    DaoSupport.exec(__db, "DELETE FROM outlines WHERE bookId = ?", bookId);
  }

  @Override
  public List<OutlinePo> listInBookBackup(long bookId, int limit, int offset) {
    // The id tie-break fixes the order when sorts repeat, so successive pages neither repeat nor
    // skip rows; limit 50 with offset 100 returns rows 101 to 150.
    return list("SELECT * FROM outlines WHERE bookId = ? AND trashedAt == 0 ORDER BY sort ASC, id ASC LIMIT ? OFFSET ?", bookId, limit, offset);
  }

  @Override
  public List<OutlinePo> findProblemData() {
    // An orphan is any outline whose bookId matches no book row, whether trashed or not.
    return list("SELECT * FROM outlines WHERE NOT EXISTS (SELECT 1 FROM books WHERE books.id = outlines.bookId)");
  }
}
