/*
 * Declares folder persistence: single and batch create, batch update, rename by id, lookup and
 * deletion by one id or many, and reads of view objects for moving notes, listing notebook folders
 * and showing one folder card.
 */
package com.weldalin.mogu.mvp.model.db.dao;

import com.weldalin.mogu.data.po.writer.FolderPo;
import com.weldalin.mogu.data.vo.FolderCardVo;
import com.weldalin.mogu.data.vo.NoteMoveFolderVo;
import com.weldalin.mogu.data.vo.NotebookFolderVo;

import java.util.Collection;
import java.util.List;

public interface FolderDao {

    void create(FolderPo note);

    void creates(List<FolderPo> note);

    void updates(List<FolderPo> note);

    void updateName(long folderId, String name);

    FolderPo getById(long folderId);

    void deleteById(long id);

    void deleteByIdList(List<Long> ids);

    List<FolderPo> queryByIdList(Collection<Long> ids);

    List<NoteMoveFolderVo> listNoteMoveFolderVo();

    List<NotebookFolderVo> listNotebookFolderVo();

    /**
     * The argument is a folder id.
     */
    FolderCardVo getFolderCardVo(long folderId);
}
