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
     * Both searches page results by offset and limit, one scoped to a book and one to a volume.
     */
    List<ChapterFtsPo.Search> searchChapterContentByBookId(long bookId, String keyword, int offset, int limit);

    List<ChapterFtsPo.Search> searchChapterContentByVolumeId(long volumeId, String keyword, int offset, int limit);
}
