/*
 * Keeps folder records in the local document database in step with the document sync layer. Local
 * user actions (create, rename, delete) run their DAO write inside the atom callback of a
 * WriterSync.manager() call, so each row change is made together with the sync operation. The
 * DocEntity methods apply folder changes that come back from sync straight to the DAO, splitting
 * large lists into batches. Every DAO access goes through dao(), which asks DocumentHolder for the
 * current FolderDao on each call rather than keeping one.
 */
package com.weldalin.mogu.mvp.model.db.manage.reality

import com.weldalin.docsync.base.AttrMark
import com.weldalin.docsync.client.exception.ClientDocSyncException
import com.weldalin.docsync.client.model.DocumentClient
import com.weldalin.docsync.client.model.OperateSingleDocumentEntity
import com.weldalin.mogu.data.po.writer.FolderPo
import com.weldalin.mogu.data.vo.FolderCardVo
import com.weldalin.mogu.mvp.model.biz.writer.SyncConfig
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.db.dao.FolderDao
import com.weldalin.mogu.mvp.model.db.hold.DocumentHolder
import com.weldalin.mogu.tool.util.Lists

object FolderManager : Manager() {

    fun dao(): FolderDao {
        return DocumentHolder.get().folderDao()
    }

    /**
     * Returns whatever the DAO finds for the id; note that the parameter is named groupId but is
     * used as the folder id.
     */
    fun getFolder(groupId: Long): FolderPo = dao().getById(groupId)

    fun getFolderCard(folderId: Long): FolderCardVo = dao().getFolderCardVo(folderId)

    fun createFolder(name: String): Long {
        val po = FolderPo()
        // The folder id comes from the sync client (client.cid), not from the database, so the row
        // can only be built inside atom; createdAt and updatedAt get the same timestamp.
        WriterSync.manager().createDocument(18, object : OperateSingleDocumentEntity {
            override fun atom(client: DocumentClient) {
                po.id = client.cid
                po.name = name
                po.sort = 0
                po.createdAt = System.currentTimeMillis()
                po.updatedAt = po.createdAt
                dao().create(po)
            }
        })
        // Returns the id that atom wrote into po; the value is only meaningful if atom ran before
        // createDocument returned.
        return po.id
    }

    @Throws(ClientDocSyncException::class, InterruptedException::class)
    fun renameFolder(folderId: Long, name: String) {
        val marks: MutableList<AttrMark> = ArrayList()
        // Only the name mark is listed, so the sync layer is told that this one attribute changed.
        marks.add(SyncConfig.Folder.MARK_NAME)
        WriterSync.manager().modifyDocument(folderId, marks, object : OperateSingleDocumentEntity {
            override fun atom(client: DocumentClient) {
                dao().updateName(folderId, name)
            }
        })
    }

    @Throws(ClientDocSyncException::class, InterruptedException::class)
    fun deleteFolder(folderId: Long) {
        WriterSync.manager().deleteDocument(folderId, object : OperateSingleDocumentEntity {
            override fun atom(client: DocumentClient) {
                dao().deleteById(folderId)
            }
        })
        // 同步删除文件夹下的笔记
        NoteManager.deleteNoteByFolderId(folderId)
    }

    /*****************************************同步*****************************************************/

    fun createDocEntity(list: List<FolderPo>) {
        // A list of exactly 900 still goes in a single DAO call; only larger lists are split.
        if (list.size <= 900) {
            createDocEntityBatch(list)
        } else {
            // 分批处理，每批最多900条
            val list = if (list is ArrayList<FolderPo>) list else ArrayList(list)
            Lists.splitListByCapacity(list, 900).forEach { subList ->
                createDocEntityBatch(subList)
            }
        }
    }

    private fun createDocEntityBatch(list: List<FolderPo>) {
        dao().creates(list)
    }

    fun modifyDocEntity(list: List<FolderPo>) {
        if (list.size <= 900) {
            modifyDocEntityBatch(list)
        } else {
            // 分批处理，每批最多900条
            val list = if (list is ArrayList<FolderPo>) list else ArrayList(list)
            Lists.splitListByCapacity(list, 900).forEach { subList ->
                modifyDocEntityBatch(subList)
            }
        }
    }

    private fun modifyDocEntityBatch(list: List<FolderPo>) {
        dao().updates(list)
    }

    /**
     * Takes folder ids rather than records and uses the same 900 threshold as the create and
     * modify paths.
     */
    fun deleteDocEntity(list: List<Long>) {
        if (list.size <= 900) {
            deleteDocEntityBatch(list)
        } else {
            // 分批处理，每批最多900条
            val list = if (list is ArrayList<Long>) list else ArrayList(list)
            Lists.splitListByCapacity(list, 900).forEach { subList ->
                deleteDocEntityBatch(subList)
            }
        }
    }

    private fun deleteDocEntityBatch(list: List<Long>) {
        dao().deleteByIdList(list)
    }
}
