/*
 * Declares the chapter operations: single and batch create and update, deletes by id, id list or
 * owning book, counts and listings by volume, trash listings and trashedAt updates, lookups by id
 * or id collection, and conflict-related queries. Two of the listings page their results with a
 * limit and offset, and one call rewrites a chapter's text fields together. The SQL behind each
 * operation lives in the implementation, so these signatures are all callers rely on.
 */
package com.weldalin.mogu.mvp.model.db.dao;

import com.weldalin.mogu.data.po.writer.ChapterPo;
import com.weldalin.mogu.data.pov.BookChapterMarkPov;
import com.weldalin.mogu.data.pov.BookChapterPov;
import com.weldalin.mogu.data.pov.ChapterConflictIndexPov;
import com.weldalin.mogu.data.vo.ChapterTrashVo;

import java.util.Collection;
import java.util.List;

/**
 * 章节
 */
public interface ChapterDao {

    void create(ChapterPo chapter);

    void creates(List<ChapterPo> chapters);

    void update(ChapterPo chapter);

    /**
     * Batch form of update, taking a list of chapters instead of one.
     */
    void update(List<ChapterPo> chapters);

    void deleteById(long chapterId);

    void deleteByIdList(List<Long> chapterIdList);

    void dependBookDelete(long bookId);

    int countByVolumeId(long volumeId);

    List<ChapterPo> listIdSortByVolumeId(long volumeId);

    /**
     * Returns only chapter ids, whereas listIdSortByVolumeId returns ChapterPo objects.
     */
    List<Long> listIdByVolumeId(long volumeId);

    List<Long> listIdDependBookDelete(long bookId);

    List<Long> queryIdInVolumeReleaseWithTrashed(long volumeId);

    List<BookChapterPov> getBookPreviewChapterVo(List<Long> bookId);

    List<BookChapterMarkPov> getChapterIdInBookPreview(long bookId);

    int getWordTotalByBookId(long bookId);

    List<ChapterTrashVo> listChapterTrashByBookIdAsc(long bookId);

    List<ChapterTrashVo> listChapterTrashByBookId(long bookId);

    ChapterPo getById(long id);

    /**
     * Kept separate from getById so a chapter can be fetched in its trashed state.
     */
    ChapterPo getByIdTrashed(long id);

    List<ChapterPo> queryInContents(long bookId);

    List<ChapterPo> queryInContentsDesc(long bookId);

    List<ChapterConflictIndexPov> queryChapterConflictIndex(List<Long> bookIds);

    ChapterPo queryChapterInVolumeEnd(long volumeId);

    boolean existByVolumeIdTrashed(long volumeId);

    /**
     * Per volume, in contrast to the bookshelf lookups.
     */
    int queryMaxSort(long volumeId);

    List<ChapterPo> queryByIdList(Collection<Long> ids);

    ChapterPo queryChapterInfo(long id);

    /**
     * Sets the given trashedAt on one chapter.
     */
    void updateTrashById(long id, long trashedAt);

    /**
     * Same trashedAt update, applied through the volume id named in the method even though the
     * parameter is called id.
     */
    void updateTrashByVolumeId(long id, long trashedAt);

    /**
     * Paged by limit and offset, so callers can walk a whole book in fixed-size batches.
     */
    List<ChapterPo> listInBookBackup(long bookId, int limit, int offset);

    /**
     * Paged the same way as listInBookBackup, by limit and offset.
     */
    List<ChapterPo> listInMakeChapterFts(long bookId, int limit, int offset);

    /**
     * Sets title, content, wordCount and updatedAt for one chapter in a single call.
     */
    void updateContentByResolveConflict(long chapterId, String title, String content, int wordCount, long updatedAt);

    List<ChapterPo> findProblemData();
}
