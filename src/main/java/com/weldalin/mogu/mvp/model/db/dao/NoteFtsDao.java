package com.weldalin.mogu.mvp.model.db.dao;

import com.weldalin.mogu.data.po.fts.NoteFtsPo;

import java.util.List;

/**
 * Full-text records for note content.
 */
public interface NoteFtsDao {

    void deleteByNoteId(long noteId);

    /** Both searches page results by limit and offset. */
    List<NoteFtsPo> searchNoteContent(String query, int limit, int offset);

    List<Long> searchNoteIdByNoteContent(String query, int limit, int offset);
}
