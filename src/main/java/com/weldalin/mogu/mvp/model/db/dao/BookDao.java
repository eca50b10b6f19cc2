/*
 * Declares the book operations: single and batch create, update and delete, lookups by id, group
 * and id collection, trash listing and trashedAt changes, group moves, and reads and writes of
 * single fields such as the last-write JSON and quick input. The implementation decides the SQL,
 * and callers see only these signatures.
 */
package com.weldalin.mogu.mvp.model.db.dao;

import com.weldalin.mogu.data.po.writer.BookPo;
import com.weldalin.mogu.data.pov.BookLatestChapterPov;
import com.weldalin.mogu.data.pov.BookTrashPov;

import java.util.Collection;
import java.util.List;

public interface BookDao {

    void create(BookPo book);

    void creates(List<BookPo> books);

    void update(BookPo book);

    void updates(List<BookPo> books);

    void delete(BookPo book);

    void deleteById(long bookId);

    void deleteByIdList(List<Long> bookIdList);

    BookPo getById(long bookId);

    List<BookPo> queryByIdList(Collection<Long> bookIds);

    BookPo queryBookInfo(long bookId);

    List<Long> queryIdByGroup(long groupId);

    BookLatestChapterPov getBookLatestChapter(long bookId);

    String getBookName(long bookId);

    List<BookTrashPov> queryTrash();

    void modifyTrashedAt(long bookId);

    /**
     * Unlike the single-id overload, this one takes the trashedAt value from the caller and
     * applies it to every id in the collection.
     */
    void modifyTrashedAt(Collection<Long> ids, long trashedAt);

    void modifyGroupId(long bookId, long groupId);

    /**
     * Moves every id in the collection to the same groupId in one call.
     */
    void modifyGroupId(Collection<Long> bookIds, long groupId);

    List<BookPo> listInBookshelf(long groupId);

    void modifyFee(long bookId, int mo);

    String getInLastWrite(long id);

    void modifyLastWrite(long id, String json);

    String getQuickInputById(long id);

    void updateQuickInputById(long id, String quickInput);

    BookPo getInBookBackup(long bookId);
}
