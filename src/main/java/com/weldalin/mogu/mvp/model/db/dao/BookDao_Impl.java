/*
 * Reads and writes the books table for BookDao. It hands SQL strings, argument arrays and row
 * mappers to DaoSupport, which binds the arguments, runs the query and closes the cursor.
 * Whole-entity inserts and updates go through two adapters, both built once in the constructor
 * from one column-value list. Every other write is a single UPDATE or DELETE that DaoSupport.exec
 * runs in a transaction. A nonzero trashedAt puts a book in the trash: listInBookshelf and
 * queryTrash test it, while getById and the id and group lookups do not.
 */
package com.weldalin.mogu.mvp.model.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;

import com.weldalin.mogu.data.po.writer.BookPo;
import com.weldalin.mogu.data.pov.BookLatestChapterPov;
import com.weldalin.mogu.data.pov.BookTrashPov;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BookDao_Impl implements BookDao {
  // Shared by every query and both adapters; before each call DaoSupport asserts on it that no
  // suspending transaction is open.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BookPo> __insertionAdapterOfBookPo;

  private final EntityDeletionOrUpdateAdapter<BookPo> __updateAdapterOfBookPo;

  public BookDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // One value list feeds both adapters, so its order must match the INSERT column list and the
    // SET list alike. The updater also binds element 0, the id, again for WHERE: a book with id 5
    // binds its ten values at positions 1 to 10 and 5 again at 11.
    final DaoSupport.Values<BookPo> values = v -> new Object[]{v.id, v.name, v.cover, v.intro, v.quickInput, v.lastWrite, v.groupId, v.trashedAt, v.fee, v.sort};
    this.__insertionAdapterOfBookPo = DaoSupport.inserter(__db, "INSERT OR ABORT INTO `books` (`id`,`name`,`cover`,`intro`,`quickInput`,`lastWrite`,`groupId`,`trashedAt`,`fee`,`sort`) VALUES (?,?,?,?,?,?,?,?,?,?)", values);
    this.__updateAdapterOfBookPo = DaoSupport.updater(__db, "UPDATE OR ABORT `books` SET `id` = ?,`name` = ?,`cover` = ?,`intro` = ?,`quickInput` = ?,`lastWrite` = ?,`groupId` = ?,`trashedAt` = ?,`fee` = ?,`sort` = ? WHERE `id` = ?", values);
  }

  // Sets id only when the column was selected. The other fields go through DaoSupport helpers,
  // which yield null for an absent column (index -1) and, for the number fields, for a SQL NULL.
  static BookPo __entityCursorConverter_BookPo(Cursor c) {
    final BookPo _entity = new BookPo();
    final int _id = CursorUtil.getColumnIndex(c, "id");
    if (_id != -1) _entity.id = c.getLong(_id);
    _entity.name = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "name"));
    _entity.cover = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "cover"));
    _entity.intro = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "intro"));
    _entity.quickInput = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "quickInput"));
    _entity.lastWrite = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "lastWrite"));
    _entity.groupId = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "groupId"));
    _entity.trashedAt = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "trashedAt"));
    _entity.fee = DaoSupport.getInt(c, CursorUtil.getColumnIndex(c, "fee"));
    _entity.sort = DaoSupport.getInt(c, CursorUtil.getColumnIndex(c, "sort"));
    return _entity;
  }

  @Override
  public void create(BookPo book) {
    DaoSupport.insert(__db, __insertionAdapterOfBookPo, Collections.singletonList(book));
  }

  @Override
  public void creates(List<BookPo> books) {
    DaoSupport.insert(__db, __insertionAdapterOfBookPo, books);
  }

  @Override
  public void update(BookPo book) {
    DaoSupport.update(__db, __updateAdapterOfBookPo, Collections.singletonList(book));
  }

  @Override
  public void updates(List<BookPo> books) {
    DaoSupport.update(__db, __updateAdapterOfBookPo, books);
  }

  @Override
  public void delete(BookPo book) {
    // Only the argument's id is used; its other fields play no part.
    deleteById(book.id);
  }

  @Override
  public void deleteById(long bookId) {
    DaoSupport.exec(__db, "DELETE FROM books WHERE id = ?", bookId);
  }

  @Override
  public void deleteByIdList(List<Long> bookIdList) {
    // DaoSupport expands :ids into one placeholder per element, so three ids become IN (?,?,?),
    // bound in list order.
    DaoSupport.exec(__db, "DELETE FROM books WHERE id IN (:ids)", bookIdList);
  }

  @Override
  public BookPo getById(long bookId) {
    // Null when no row has this id; a trashed book is returned like any other.
    return DaoSupport.one(__db, "SELECT * FROM books WHERE id = ?", BookDao_Impl::__entityCursorConverter_BookPo, bookId);
  }

  @Override
  public List<BookPo> queryByIdList(Collection<Long> bookIds) {
    return DaoSupport.list(__db, "SELECT * FROM books WHERE id IN (:ids)", BookDao_Impl::__entityCursorConverter_BookPo, bookIds);
  }

  @Override
  public BookPo queryBookInfo(long bookId) {
    return getById(bookId);
  }

  @Override
  public List<Long> queryIdByGroup(long groupId) {
    // Includes trashed books, unlike listInBookshelf.
    return DaoSupport.list(__db, "SELECT id FROM books WHERE groupId = ? ORDER BY sort ASC", DaoSupport.LONG, groupId);
  }

  // bookId is bound twice: first for the subquery, then for the outer WHERE. The subquery's inner
  // JOIN drops chapters whose volume row is gone. When no book has this id, the outer query yields
  // no row and DaoSupport.one returns null rather than the zero row.
  @Override
  public BookLatestChapterPov getBookLatestChapter(long bookId) {
    // The last chapter in contents order (last volume, last chapter), or a row of zeros and a
    // NULL name when the book has none.
    final String _sql = "SELECT books.id AS bookId, c.volumeId AS volumeId, c.id AS chapterId, c.title AS chapterName, c.wordCount AS words FROM books"
        + " LEFT JOIN (SELECT chapters.* FROM chapters JOIN volumes ON volumes.id = chapters.volumeId"
        + " WHERE chapters.bookId = ? AND chapters.trashedAt == 0 AND volumes.trashedAt == 0"
        + " ORDER BY volumes.sort DESC, chapters.sort DESC LIMIT 1) AS c ON c.bookId = books.id WHERE books.id = ?";
    return DaoSupport.one(__db, _sql, c -> new BookLatestChapterPov(c.getLong(0), c.getLong(1), c.getLong(2), c.getString(3), c.getInt(4)), bookId, bookId);
  }

  @Override
  public String getBookName(long bookId) {
    // Null both when the book is missing and when its name is NULL, since STRING passes getString
    // straight through.
    return DaoSupport.one(__db, "SELECT name FROM books WHERE id = ?", DaoSupport.STRING, bookId);
  }

  @Override
  public List<BookTrashPov> queryTrash() {
    // IFNULL keeps name and cover non-null; the most recently trashed book comes first.
    return DaoSupport.list(__db, "SELECT id, IFNULL(name, ''), IFNULL(cover, ''), trashedAt FROM books WHERE trashedAt != 0 ORDER BY trashedAt DESC",
        c -> new BookTrashPov(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3)));
  }

  /** Takes the book out of the trash. */
  @Override
  public void modifyTrashedAt(long bookId) {
    DaoSupport.exec(__db, "UPDATE books SET trashedAt = 0 WHERE id = ?", bookId);
  }

  @Override
  public void modifyTrashedAt(Collection<Long> ids, long trashedAt) {
    // trashedAt must come before the collection in the argument array, because DaoSupport binds
    // arguments in order and the SQL's first ? precedes :ids.
    DaoSupport.exec(__db, "UPDATE books SET trashedAt = ? WHERE id IN (:ids)", trashedAt, ids);
  }

  @Override
  public void modifyGroupId(long bookId, long groupId) {
    DaoSupport.exec(__db, "UPDATE books SET groupId = ? WHERE id = ?", groupId, bookId);
  }

  @Override
  public void modifyGroupId(Collection<Long> bookIds, long groupId) {
    // Same ordering rule: groupId is bound first, then the expanded ids.
    DaoSupport.exec(__db, "UPDATE books SET groupId = ? WHERE id IN (:ids)", groupId, bookIds);
  }

  @Override
  public List<BookPo> listInBookshelf(long groupId) {
    return DaoSupport.list(__db, "SELECT * FROM books WHERE groupId = ? AND trashedAt == 0 ORDER BY sort ASC", BookDao_Impl::__entityCursorConverter_BookPo, groupId);
  }

  @Override
  public void modifyFee(long bookId, int mo) {
    DaoSupport.exec(__db, "UPDATE books SET fee = ? WHERE id = ?", mo, bookId);
  }

  @Override
  public String getInLastWrite(long id) {
    // Returns the stored string as it is, or null when the book is missing; modifyLastWrite
    // replaces it whole.
    return DaoSupport.one(__db, "SELECT lastWrite FROM books WHERE id = ?", DaoSupport.STRING, id);
  }

  @Override
  public void modifyLastWrite(long id, String json) {
    DaoSupport.exec(__db, "UPDATE books SET lastWrite = ? WHERE id = ?", json, id);
  }

  @Override
  public String getQuickInputById(long id) {
    return DaoSupport.one(__db, "SELECT quickInput FROM books WHERE id = ?", DaoSupport.STRING, id);
  }

  @Override
  public void updateQuickInputById(long id, String quickInput) {
    DaoSupport.exec(__db, "UPDATE books SET quickInput = ? WHERE id = ?", quickInput, id);
  }

  @Override
  public BookPo getInBookBackup(long bookId) {
    // Same query as getById, so a trashed book is returned too.
    return getById(bookId);
  }
}
