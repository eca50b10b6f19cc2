/*
 * NoteManager keeps note rows in the local database and the note full text search index in step
 * with a document sync layer. The user-facing edits (create, modify, changeColor, moveToFolder,
 * deleteNote) hand WriterSync.manager() the sync marks, ids or values plus a callback whose atom
 * method writes the local rows. Where these methods touch the search index directly, they do so
 * after the sync call returns. The DocEntity methods are meant for use inside sync callbacks: they
 * write straight to the DAO and the index, in batches of at most 900 items.
 */
package com.weldalin.mogu.mvp.model.db.manage.reality

import com.weldalin.docsync.base.AttrMark
import com.weldalin.docsync.base.exception.DocSyncException
import com.weldalin.docsync.client.exception.ClientDocSyncException
import com.weldalin.docsync.client.manage.DocumentModifyBatch
import com.weldalin.docsync.client.model.DocumentClient
import com.weldalin.docsync.client.model.OperateDocumentEntity
import com.weldalin.docsync.client.model.OperateSingleDocumentEntity
import com.weldalin.mogu.data.po.writer.NotePo
import com.weldalin.mogu.data.vo.NotebookNoteVo
import com.weldalin.mogu.mvp.model.biz.writer.SyncConfig
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.db.dao.NoteDao
import com.weldalin.mogu.mvp.model.db.hold.DocumentHolder
import com.weldalin.mogu.mvp.model.kit.GsonKit
import com.weldalin.mogu.tool.util.Lists

object NoteManager : Manager() {

    /**
     * The DAO is looked up through DocumentHolder.get() on every call, so the object holds no DAO
     * reference of its own.
     */
    fun dao(): NoteDao = DocumentHolder.get().noteDao()

    fun getNote(noteId: Long): NotePo = dao().getNote(noteId)

    /**
     * 获取NotebookNoteVo，如果遇到空的内容，会自动删除
     */
    @Throws(ClientDocSyncException::class, InterruptedException::class)
    fun getNotebookNoteVos(folderId: Long = 0): MutableList<NotebookNoteVo> {
        val dataList: MutableList<NotebookNoteVo> = dao().listNotebookNoteVo(folderId)
        // Created only when the first empty item is found, so a folder with no empty notes
        // allocates nothing and triggers no delete.
        var emptyNoteIds: MutableList<Long>? = null
        val iterator = dataList.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            // Empty items are removed from the returned list and their ids are collected; for
            // example, items [a(empty), b, c(empty)] return [b] and delete the ids of a and c in
            // one call.
            if (item.isEmpty) {
                emptyNoteIds = emptyNoteIds ?: ArrayList(1)
                emptyNoteIds.add(item.id)
                iterator.remove()
            }
        }
        // With a MutableList<Long> argument, this reference resolves to the list overload, so all
        // empty notes are deleted through a single deleteDocuments sync call.
        emptyNoteIds?.also(::deleteNote)
        return dataList
    }

    /** 指定 noteId 获取 NotebookNoteVo */
    fun getNotebookNoteVos(noteIds: List<Long>): List<NotebookNoteVo> = dao().listNotebookNoteVo(noteIds)

    /**
     * 添加笔记(自动生成ID、创建时间、修改时间)
     * @return noteId
     */
    @Throws(DocSyncException::class, InterruptedException::class)
    fun create(folderId: Long, title: String, content: String, wordCount: Int, style: String, image: String, imageThumb: String): Long {
        val po = NotePo()
        WriterSync.manager().createDocument(19, folderId, object : OperateSingleDocumentEntity {
            override fun atom(client: DocumentClient) {
                // The note id comes from the sync client's cid, so po.id is only set once atom has
                // run; the search entry and return value below rely on that.
                val id = client.cid!!
                po.id = id
                po.folderId = folderId
                po.title = title
                po.sort = 0
                po.style = style
                po.content = content
                po.wordCount = wordCount
                po.image = image
                po.imageThumb = imageThumb
                po.createdAt = System.currentTimeMillis()
                // Both timestamps share one reading, so a new note has createdAt equal to
                // updatedAt.
                po.updatedAt = po.createdAt
                dao().create(po)
            }
        })
        FullTextSearchManager.createNoteFts(po)
        return po.id
    }

    /**
     * 修改笔记(自动修改updatedAt)
     */
    fun modify(noteId: Long, title: String?, content: String?, wordCount: Int?, style: String?, image: String?, imageThumb: String?) {
        // Capacity 7 covers the six optional fields plus updatedAt.
        val list = ArrayList<AttrMark>(7)
        if (title != null) list.add(SyncConfig.Note.MARK_TITLE)
        if (content != null) list.add(SyncConfig.Note.MARK_CONTENT)
        if (wordCount != null) list.add(SyncConfig.Note.MARK_WORD_COUNT)
        if (style != null) list.add(SyncConfig.Note.MARK_STYLE)
        if (image != null) list.add(SyncConfig.Note.MARK_IMAGE)
        if (imageThumb != null) list.add(SyncConfig.Note.MARK_IMAGE_THUMB)
        // When every field is null, nothing is synced or written, and updatedAt stays unchanged.
        if (list.isEmpty()) return
        // updatedAt is always marked once any other field changes, matching the SET clause built
        // in atom.
        list.add(SyncConfig.Note.MARK_UPDATED_AT)
        WriterSync.manager().modifyDocument(noteId, list, object : OperateSingleDocumentEntity {
            override fun atom(client: DocumentClient) {
                // One slot per mark plus one for the WHERE id; for title and content only, marks
                // are 3 and args hold title, content, time, noteId for "UPDATE notes SET title =
                // ?, content = ?, updatedAt = ? WHERE id = ?".
                val args = arrayOfNulls<Any>(list.size + 1)
                val query = StringBuilder("UPDATE notes SET ")
                // Starts at -1 because each store pre-increments, so the first value lands at
                // index 0; the append order must match the placeholder order.
                var index = -1
                if (title != null) {
                    query.append("title = ?, ")
                    args[++index] = title
                }
                if (content != null) {
                    query.append("content = ?, ")
                    args[++index] = content
                }
                if (wordCount != null) {
                    query.append("wordCount = ?, ")
                    args[++index] = wordCount
                }
                if (style != null) {
                    query.append("style = ?, ")
                    args[++index] = style
                }
                if (image != null) {
                    query.append("image = ?, ")
                    args[++index] = image
                }
                if (imageThumb != null) {
                    query.append("imageThumb = ?, ")
                    args[++index] = imageThumb
                }
                query.append("updatedAt = ? ")
                args[++index] = System.currentTimeMillis()
                query.append("WHERE id = ?")
                args[++index] = noteId
                DocumentHolder.get().openHelper.writableDatabase.execSQL(query.toString(), args)
            }
        })
        // Only a content change reaches the search index here; other fields, such as title, are
        // not passed to it.
        if (content != null) {
            FullTextSearchManager.updateNoteFts(noteId, content)
        }
    }

    fun changeColor(noteId: Long, color: String) {
        // Replaces the whole style value with a JSON object holding just the color, for example
        // {"color":"red"} for "red"; other style keys are not merged.
        modify(noteId, null, null, null, GsonKit.getGson().toJson(mapOf("color" to color)), null, null)
    }

    /**
     * 移动笔记到某本笔记本
     */
    fun moveToFolder(noteIds: List<Long>, folderId: Long) {
        val batch = DocumentModifyBatch()
        // Each note gets one batch entry that marks only the folder id and carries the new
        // folderId as its value.
        val marks = arrayListOf(SyncConfig.Note.MARK_FOLDER_ID)
        for (noteId: Long in noteIds) {
            batch.addDocumentModify(noteId, marks, folderId)
        }
        WriterSync.manager().modifyDocuments(batch, object : OperateDocumentEntity {
            override fun atom(documents: List<DocumentClient>) {
                // Builds a literal row set of the ids; [3, 5] gives "SELECT 3 AS id UNION SELECT 5
                // AS id".
                val subSql = StringBuilder().apply {
                    noteIds.forEachIndexed { index, id ->
                        append("SELECT $id AS id")
                        if (index < noteIds.size - 1) {
                            append(" UNION ")
                        }
                    }
                }.toString()
                val updateSql = StringBuilder("UPDATE notes SET ").apply {
                    append("folderId = $folderId ")
                    // Only notes whose id appears in that row set get the new folderId.
                    append("WHERE EXISTS (SELECT id FROM ($subSql) WHERE id = notes.id) ")
                }.toString()
                DocumentHolder.get().openHelper.writableDatabase.execSQL(updateSql)
            }
        })
    }

    /**
     * 删除笔记
     */
    @Throws(ClientDocSyncException::class, InterruptedException::class)
    fun deleteNoteByFolderId(folderId: Long) {
        val idList = dao().listNoteIdByFolderId(folderId)
        // A folder with no notes yields an empty list, which the list overload of deleteNote
        // returns on without any sync call.
        deleteNote(idList)
    }

    /**
     * 删除笔记
     */
    fun deleteNote(noteId: Long) {
        WriterSync.manager().deleteDocument(noteId, object : OperateSingleDocumentEntity {
            override fun atom(client: DocumentClient) {
                // The row is deleted inside the sync callback, while the search entry is removed
                // after the sync call returns.
                dao().deleteById(noteId)
            }
        })
        FullTextSearchManager.deleteNoteFts(noteId)
    }

    /**
     * 删除笔记
     */
    @Throws(ClientDocSyncException::class, InterruptedException::class)
    fun deleteNote(noteIds: List<Long>) {
        if (noteIds.isEmpty()) return
        WriterSync.manager().deleteDocuments(noteIds, object : OperateDocumentEntity {
            override fun atom(documents: List<DocumentClient>) {
                // Rows and search entries are both removed inside the callback, through the same
                // batched path that sync callbacks use.
                deleteDocEntity(noteIds)
            }
        })
    }

    /**
     * 新增笔记(docSync接口回调中使用, 不用尝试包装事务等操作)
     */
    fun createDocEntity(list: List<NotePo>) {
        // Up to 900 notes are written in one batch; a larger list is split by
        // Lists.splitListByCapacity with capacity 900, and each piece is written in turn.
        if (list.size <= 900) {
            createDocEntityBatch(list)
        } else {
            // The list is copied into an ArrayList only when it is not one already.
            Lists.splitListByCapacity(if (list is ArrayList) list else ArrayList(list), 900).forEach {
                createDocEntityBatch(it)
            }
        }
    }

    private fun createDocEntityBatch(list: List<NotePo>) {
        // Rows are inserted before their search entries, chunk by chunk, so each chunk's rows and
        // index entries are written together.
        dao().creates(list)
        FullTextSearchManager.createNoteFts(list)
    }

    /**
     * 修改笔记(docSync接口回调中使用, 不用尝试包装事务等操作)
     */
    fun modifyDocEntity(list: List<NotePo>) {
        // Same 900 split as createDocEntity, applied to updates.
        if (list.size <= 900) {
            modifyDocEntityBatch(list)
        } else {
            Lists.splitListByCapacity(if (list is ArrayList) list else ArrayList(list), 900).forEach {
                modifyDocEntityBatch(it)
            }
        }
    }

    private fun modifyDocEntityBatch(list: List<NotePo>) {
        // The DAO update runs first, then the search entries for the same chunk are refreshed.
        dao().updates(list)
        FullTextSearchManager.updateNoteFts(list)
    }

    /**
     * 删除笔记(docSync接口回调中使用, 不用尝试包装事务等操作)
     */
    fun deleteDocEntity(list: List<Long>) {
        // Same 900 split, over note ids.
        if (list.size <= 900) {
            deleteDocEntityBatch(list)
        } else {
            Lists.splitListByCapacity(if (list is ArrayList) list else ArrayList(list), 900).forEach {
                deleteDocEntityBatch(it)
            }
        }
    }

    private fun deleteDocEntityBatch(list: List<Long>) {
        // Rows and their search entries are removed for the same chunk of ids.
        dao().deleteByIdList(list)
        FullTextSearchManager.deleteNoteFts(list)
    }
}
