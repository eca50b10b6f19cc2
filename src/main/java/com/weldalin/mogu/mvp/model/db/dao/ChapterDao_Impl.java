/*
 * Reads and writes the chapters table for ChapterDao through DaoSupport, mostly via the shared row
 * mapper and the private list and one helpers that wrap it. Order within a book is volume sort,
 * then chapter sort, taken from a join with volumes. Some queries inner-join and also require the
 * volume not to be trashed; others left-join and test only the chapter's own trashedAt.
 * updateTrashById and updateTrashByVolumeId move chapters in and out of the trash; only the delete
 * methods remove rows.
 */
package com.weldalin.mogu.mvp.model.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;

import com.weldalin.mogu.data.po.writer.ChapterPo;
import com.weldalin.mogu.data.pov.BookChapterMarkPov;
import com.weldalin.mogu.data.pov.BookChapterPov;
import com.weldalin.mogu.data.pov.ChapterConflictIndexPov;
import com.weldalin.mogu.data.vo.ChapterTrashVo;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * "In contents" means trashedAt 0. getById reads a chapter in contents; the names ending in
 * Trashed also read chapters in the trash.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChapterDao_Impl implements ChapterDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChapterPo> __insertionAdapterOfChapterPo;

  private final EntityDeletionOrUpdateAdapter<ChapterPo> __updateAdapterOfChapterPo;

  public ChapterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The same column order drives INSERT and SET, and through element 0 the WHERE id of the
    // update.
    final DaoSupport.Values<ChapterPo> values = v -> new Object[]{v.id, v.bookId, v.volumeId, v.title, v.content, v.wordCount, v.createdAt, v.updatedAt, v.trashedAt, v.sort};
    this.__insertionAdapterOfChapterPo = DaoSupport.inserter(__db, "INSERT OR ABORT INTO `chapters` (`id`,`bookId`,`volumeId`,`title`,`content`,`wordCount`,`createdAt`,`updatedAt`,`trashedAt`,`sort`) VALUES (?,?,?,?,?,?,?,?,?,?)", values);
    this.__updateAdapterOfChapterPo = DaoSupport.updater(__db, "UPDATE OR ABORT `chapters` SET `id` = ?,`bookId` = ?,`volumeId` = ?,`title` = ?,`content` = ?,`wordCount` = ?,`createdAt` = ?,`updatedAt` = ?,`trashedAt` = ?,`sort` = ? WHERE `id` = ?", values);
  }

  // Sets id only when it was selected. listIdSortByVolumeId selects just id and sort, so the other
  // fields receive what DaoSupport returns for an absent column, which is null.
  static ChapterPo __entityCursorConverter_ChapterPo(Cursor c) {
    final ChapterPo _entity = new ChapterPo();
    final int _id = CursorUtil.getColumnIndex(c, "id");
    if (_id != -1) _entity.id = c.getLong(_id);
    _entity.bookId = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "bookId"));
    _entity.volumeId = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "volumeId"));
    _entity.title = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "title"));
    _entity.content = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "content"));
    _entity.wordCount = DaoSupport.getInt(c, CursorUtil.getColumnIndex(c, "wordCount"));
    _entity.createdAt = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "createdAt"));
    _entity.updatedAt = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "updatedAt"));
    _entity.trashedAt = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "trashedAt"));
    _entity.sort = DaoSupport.getInt(c, CursorUtil.getColumnIndex(c, "sort"));
    return _entity;
  }

  // args may mix scalars with one collection that fills :ids.
  private List<ChapterPo> list(String sql, Object... args) {
    return DaoSupport.list(__db, sql, ChapterDao_Impl::__entityCursorConverter_ChapterPo, args);
  }

  private ChapterPo one(String sql, Object... args) {
    return DaoSupport.one(__db, sql, ChapterDao_Impl::__entityCursorConverter_ChapterPo, args);
  }

  @Override
  public void create(ChapterPo chapter) {
    DaoSupport.insert(__db, __insertionAdapterOfChapterPo, Collections.singletonList(chapter));
  }

  @Override
  public void creates(List<ChapterPo> chapters) {
    DaoSupport.insert(__db, __insertionAdapterOfChapterPo, chapters);
  }

  @Override
  public void update(ChapterPo chapter) {
    DaoSupport.update(__db, __updateAdapterOfChapterPo, Collections.singletonList(chapter));
  }

  @Override
  public void update(List<ChapterPo> chapters) {
    DaoSupport.update(__db, __updateAdapterOfChapterPo, chapters);
  }

  @Override
  public void deleteById(long chapterId) {
    DaoSupport.exec(__db, "DELETE FROM chapters WHERE id = ?", chapterId);
  }

  @Override
  public void deleteByIdList(List<Long> chapterIdList) {
    DaoSupport.exec(__db, "DELETE FROM chapters WHERE id IN (:ids)", chapterIdList);
  }

  @Override
  public void dependBookDelete(long bookId) {
    // Removes every chapter of the book, trashed ones included. Read their ids with
    // listIdDependBookDelete before this call, because afterwards the rows are gone.
    DaoSupport.exec(__db, "DELETE FROM chapters WHERE bookId = ?", bookId);
  }

  /** Counts the volume's chapters, those in the trash included. */
  @Override
  public int countByVolumeId(long volumeId) {
    return (int) DaoSupport.number(__db, "SELECT COUNT(*) FROM chapters WHERE volumeId = ?", volumeId);
  }

  /** Only id and sort are read. */
  @Override
  public List<ChapterPo> listIdSortByVolumeId(long volumeId) {
    return list("SELECT id, sort FROM chapters WHERE volumeId = ? AND trashedAt == 0 ORDER BY sort ASC", volumeId);
  }

  @Override
  public List<Long> listIdByVolumeId(long volumeId) {
    return DaoSupport.list(__db, "SELECT id FROM chapters WHERE volumeId = ? AND trashedAt == 0 ORDER BY sort ASC", DaoSupport.LONG, volumeId);
  }

  @Override
  public List<Long> listIdDependBookDelete(long bookId) {
    // The same row set that dependBookDelete removes.
    return DaoSupport.list(__db, "SELECT id FROM chapters WHERE bookId = ?", DaoSupport.LONG, bookId);
  }

  @Override
  public List<Long> queryIdInVolumeReleaseWithTrashed(long volumeId) {
    // Trashed chapters are included, in sort order.
    return DaoSupport.list(__db, "SELECT id FROM chapters WHERE volumeId = ? ORDER BY sort ASC", DaoSupport.LONG, volumeId);
  }

  // The LEFT JOIN keeps a chapter whose volume is missing, with a null volumeName. trashedAt is
  // not tested, so every given id is returned whatever its state. A NULL wordCount stays null
  // through the isNull check.
  @Override
  public List<BookChapterPov> getBookPreviewChapterVo(List<Long> chapterIds) {
    final String _sql = "SELECT chapters.volumeId, volumes.name, chapters.id, chapters.title, chapters.content, chapters.wordCount"
        + " FROM chapters LEFT JOIN volumes ON volumes.id = chapters.volumeId WHERE chapters.id IN (:ids) ORDER BY volumes.sort ASC, chapters.sort ASC";
    return DaoSupport.list(__db, _sql, c -> {
      final BookChapterPov _item = new BookChapterPov();
      _item.volumeId = c.getLong(0);
      _item.volumeName = c.getString(1);
      _item.chapterId = c.getLong(2);
      _item.chapterName = c.getString(3);
      _item.content = c.getString(4);
      _item.wordCount = c.isNull(5) ? null : c.getInt(5);
      return _item;
    }, chapterIds);
  }

  // The inner JOIN and both trashedAt tests keep only chapters shown in contents; String.valueOf
  // returns each id as a decimal string.
  @Override
  public List<BookChapterMarkPov> getChapterIdInBookPreview(long bookId) {
    final String _sql = "SELECT chapters.id, chapters.title FROM chapters JOIN volumes ON volumes.id = chapters.volumeId"
        + " WHERE chapters.bookId = ? AND chapters.trashedAt == 0 AND volumes.trashedAt == 0 ORDER BY volumes.sort ASC, chapters.sort ASC";
    return DaoSupport.list(__db, _sql, c -> {
      final BookChapterMarkPov _item = new BookChapterMarkPov();
      _item.chapterId = String.valueOf(c.getLong(0));
      _item.chapterName = c.getString(1);
      return _item;
    }, bookId);
  }

  // SUM over no rows is NULL, which DaoSupport.number turns into 0; chapters of 1200 and 800 words
  // give 2000. Only the chapter's trashedAt is tested, so chapters of a trashed volume still
  // count.
  @Override
  public int getWordTotalByBookId(long bookId) {
    return (int) DaoSupport.number(__db, "SELECT SUM(wordCount) FROM chapters WHERE bookId = ? AND trashedAt == 0", bookId);
  }

  // order is pasted into the SQL text rather than bound; its two callers pass ASC or DESC. IFNULL
  // yields '' and 0 for a missing title, volume name or word count.
  private List<ChapterTrashVo> listChapterTrash(String order, long bookId) {
    final String _sql = "SELECT chapters.id, chapters.volumeId, IFNULL(chapters.title, ''), IFNULL(volumes.name, ''), IFNULL(chapters.wordCount, 0), chapters.trashedAt"
        + " FROM chapters LEFT JOIN volumes ON volumes.id = chapters.volumeId WHERE chapters.bookId = ? AND chapters.trashedAt != 0 ORDER BY chapters.trashedAt " + order;
    return DaoSupport.list(__db, _sql, c -> new ChapterTrashVo(c.getLong(0), c.getLong(1), c.getString(2), c.getString(3), c.getInt(4), c.getLong(5)), bookId);
  }

  @Override
  public List<ChapterTrashVo> listChapterTrashByBookIdAsc(long bookId) {
    return listChapterTrash("ASC", bookId);
  }

  @Override
  public List<ChapterTrashVo> listChapterTrashByBookId(long bookId) {
    return listChapterTrash("DESC", bookId);
  }

  @Override
  public ChapterPo getById(long id) {
    return one("SELECT * FROM chapters WHERE id = ? AND trashedAt == 0", id);
  }

  @Override
  public ChapterPo getByIdTrashed(long id) {
    return one("SELECT * FROM chapters WHERE id = ?", id);
  }

  // The LEFT JOIN keeps chapters that have no volume row. Their NULL volumes.sort sorts before
  // every value in ascending order in SQLite, and volumes.trashedAt is not tested.
  @Override
  public List<ChapterPo> queryInContents(long bookId) {
    return list("SELECT chapters.* FROM chapters LEFT JOIN volumes ON volumes.id = chapters.volumeId WHERE chapters.bookId = ? AND chapters.trashedAt == 0"
        + " ORDER BY volumes.sort ASC, chapters.sort ASC", bookId);
  }

  // The exact reverse of queryInContents, so chapters without a volume come last.
  @Override
  public List<ChapterPo> queryInContentsDesc(long bookId) {
    return list("SELECT chapters.* FROM chapters LEFT JOIN volumes ON volumes.id = chapters.volumeId WHERE chapters.bookId = ? AND chapters.trashedAt == 0"
        + " ORDER BY volumes.sort DESC, chapters.sort DESC", bookId);
  }

  /** The argument holds chapter ids. */
  @Override
  public List<ChapterConflictIndexPov> queryChapterConflictIndex(List<Long> chapterIds) {
    // IFNULL turns a missing book or volume into ''.
    final String _sql = "SELECT chapters.id, IFNULL(books.name, ''), IFNULL(volumes.name, ''), IFNULL(chapters.title, '') FROM chapters"
        + " LEFT JOIN books ON books.id = chapters.bookId LEFT JOIN volumes ON volumes.id = chapters.volumeId WHERE chapters.id IN (:ids)";
    return DaoSupport.list(__db, _sql, c -> new ChapterConflictIndexPov(c.getLong(0), c.getString(1), c.getString(2), c.getString(3)), chapterIds);
  }

  // Null when the volume has no chapter in contents.
  @Override
  public ChapterPo queryChapterInVolumeEnd(long volumeId) {
    return one("SELECT * FROM chapters WHERE volumeId = ? AND trashedAt == 0 ORDER BY sort DESC LIMIT 1", volumeId);
  }

  /** Whether the volume still holds any chapter, in contents or in the trash. */
  @Override
  public boolean existByVolumeIdTrashed(long volumeId) {
    // Goes through countByVolumeId, so trashed chapters count.
    return countByVolumeId(volumeId) > 0;
  }

  // Returns 0 both when the volume has no chapter in contents and when the highest sort is 0.
  @Override
  public int queryMaxSort(long volumeId) {
    return (int) DaoSupport.number(__db, "SELECT sort FROM chapters WHERE volumeId = ? AND trashedAt == 0 ORDER BY sort DESC LIMIT 1", volumeId);
  }

  @Override
  public List<ChapterPo> queryByIdList(Collection<Long> ids) {
    return list("SELECT * FROM chapters WHERE id IN (:ids)", ids);
  }

  @Override
  public ChapterPo queryChapterInfo(long id) {
    // Same query as getByIdTrashed.
    return getByIdTrashed(id);
  }

  @Override
  public void updateTrashById(long id, long trashedAt) {
    // A nonzero trashedAt trashes the chapter; 0 returns it to contents.
    DaoSupport.exec(__db, "UPDATE chapters SET trashedAt = ? WHERE id = ?", trashedAt, id);
  }

  /** Trashes the volume's chapters in contents; those already in the trash keep their time. */
  @Override
  public void updateTrashByVolumeId(long id, long trashedAt) {
    DaoSupport.exec(__db, "UPDATE chapters SET trashedAt = ? WHERE volumeId = ? AND trashedAt == 0", trashedAt, id);
  }

  // chapters.id breaks sort ties so that LIMIT and OFFSET cut a fixed order: limit 100 with offset
  // 200 returns the 201st to the 300th chapter.
  @Override
  public List<ChapterPo> listInBookBackup(long bookId, int limit, int offset) {
    return list("SELECT chapters.* FROM chapters JOIN volumes ON volumes.id = chapters.volumeId WHERE chapters.bookId = ? AND chapters.trashedAt == 0 AND volumes.trashedAt == 0"
        + " ORDER BY volumes.sort ASC, chapters.sort ASC, chapters.id ASC LIMIT ? OFFSET ?", bookId, limit, offset);
  }

  // Orders by id only and tests only the chapter's trashedAt, so chapters of trashed volumes are
  // included.
  @Override
  public List<ChapterPo> listInMakeChapterFts(long bookId, int limit, int offset) {
    return list("SELECT * FROM chapters WHERE bookId = ? AND trashedAt == 0 ORDER BY id ASC LIMIT ? OFFSET ?", bookId, limit, offset);
  }

  // Rewrites only the text fields and updatedAt; volume, sort and trashedAt stay as they were.
  @Override
  public void updateContentByResolveConflict(long chapterId, String title, String content, int wordCount, long updatedAt) {
    DaoSupport.exec(__db, "UPDATE chapters SET title = ?, content = ?, wordCount = ?, updatedAt = ? WHERE id = ?", title, content, wordCount, updatedAt, chapterId);
  }

  /** Chapters whose volume no longer exists. */
  @Override
  public List<ChapterPo> findProblemData() {
    // A NULL volumeId matches no volume, so such chapters are returned too, whether trashed or
    // not.
    return list("SELECT * FROM chapters WHERE NOT EXISTS (SELECT 1 FROM volumes WHERE volumes.id = chapters.volumeId)");
  }
}
