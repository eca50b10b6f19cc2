package com.weldalin.mogu.mvp.model.db.dao;

import com.weldalin.mogu.data.po.writer.NotePo;
import com.weldalin.mogu.data.vo.NotebookNoteVo;

import java.util.Collection;
import java.util.List;

/**
 * 灵感 (notes). Folder 0 is the notebook's top level.
 */
public interface NoteDao {

    void create(NotePo note);

    void creates(List<NotePo> notes);

    void updates(List<NotePo> notes);

    void deleteById(long noteId);

    void deleteByIdList(List<Long> ids);

    NotePo getNote(long noteId);

    List<NotePo> queryByIdList(Collection<Long> ids);

    List<Long> listNoteIdByFolderId(long folderId);

    /** The folder's notes, last updated first. */
    List<NotebookNoteVo> listNotebookNoteVo(long folderId);

    /** The given notes, last updated first. */
    List<NotebookNoteVo> listNotebookNoteVo(List<Long> noteIds);
}
