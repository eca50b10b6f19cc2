package com.weldalin.mogu.mvp.model.db.dao;

import com.weldalin.mogu.data.po.fts.ChapterFtsPo;

import java.util.List;

/**
 * Full-text records for chapter content.
 */
public interface ChapterFtsDao {

    List<ChapterFtsPo> listAll();

    void deleteByChapterId(long chapterId);

    /**
     * Both searches page results by limit and offset, one scoped to a book and one to a volume.
     */
    List<ChapterFtsPo.Search> searchChapterContentByBookId(long bookId, String keyword, int limit, int offset);

    List<ChapterFtsPo.Search> searchChapterContentByVolumeId(long volumeId, String keyword, int limit, int offset);
}
