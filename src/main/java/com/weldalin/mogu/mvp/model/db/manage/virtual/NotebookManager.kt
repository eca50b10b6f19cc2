/*
 * Assembles the notebook home list. It holds a single folder-list entry wrapping all folders,
 * followed by every note entry. Either part is left out when it is empty. When the cached order
 * flag is ascending, both lists are reversed in place, so the order the queries return counts as
 * the descending one.
 */
package com.weldalin.mogu.mvp.model.db.manage.virtual

import com.weldalin.docsync.client.exception.ClientDocSyncException
import com.weldalin.mogu.data.vo.NotebookFolderListVo
import com.weldalin.mogu.data.vo.Vo
import com.weldalin.mogu.mvp.model.cache.AppCacheHolder
import com.weldalin.mogu.mvp.model.db.manage.reality.FolderManager
import com.weldalin.mogu.mvp.model.db.manage.reality.Manager
import com.weldalin.mogu.mvp.model.db.manage.reality.NoteManager

object NotebookManager : Manager() {

    @Throws(ClientDocSyncException::class, InterruptedException::class)
    fun getNotebookData(): MutableList<Vo> {
        // The flag is read once, so folders and notes are always flipped together.
        val ascending = AppCacheHolder.getNotebookHomeOrderByAsc()
        val result = mutableListOf<Vo>()
        // 文件夹
        val folders = FolderManager.dao().listNotebookFolderVo()
        if (folders.isNotEmpty()) {
            if (ascending) {
                folders.reverse()
            }
            result.add(NotebookFolderListVo(folders))
        }
        // 笔记
        val notes = NoteManager.getNotebookNoteVos()
        if (notes.isNotEmpty()) {
            if (ascending) {
                notes.reverse()
            }
            result.addAll(notes)
        }
        return result
    }
}
