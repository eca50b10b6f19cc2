/*
 * Declares the outline operations: single and bulk writes, lookups by id, per-book lists of the
 * outlines in contents or in the trash, moving one outline into or out of the trash, and clearing
 * or auditing a book's outlines.
 */
package com.weldalin.mogu.mvp.model.db.dao;

import com.weldalin.mogu.data.po.writer.OutlinePo;
import com.weldalin.mogu.data.vo.OutlineContentsVo;
import com.weldalin.mogu.data.vo.OutlineSortVo;
import com.weldalin.mogu.data.vo.OutlineTrashVo;

import java.util.Collection;
import java.util.List;

/**
 * 大纲. "In contents" means not in the trash (trashedAt 0).
 */
public interface OutlineDao {

    void create(OutlinePo outline);

    void creates(List<OutlinePo> outlines);

    void updates(List<OutlinePo> outlines);

    void deleteById(long outlineId);

    void deleteByIdList(List<Long> ids);

    OutlinePo getById(long outlineId);

    List<OutlinePo> queryByIdList(Collection<Long> ids);

    List<OutlineContentsVo> listOutlineContentsByBookId(long bookId);

    List<OutlineSortVo> listSortByBookId(long bookId);

    List<OutlineTrashVo> listTrashByBookId(long bookId);

    int getMaxSortByBookId(long bookId);

    void updateTrashById(long outlineId, long trashedAt);

    /**
     * Returns the ids of all the book's outlines, trashed ones too; read them before
     * dependBookDelete removes the rows.
     */
    List<Long> listIdDependBookDelete(long bookId);

    void dependBookDelete(long bookId);

    List<OutlinePo> listInBookBackup(long bookId, int limit, int offset);

    /** Outlines whose book no longer exists. */
    List<OutlinePo> findProblemData();
}
