/*
 * Maps sync documents of type 18 onto local folder rows held by FolderManager, with each
 * document's cid used as the folder id. Reads go from stored folders outward, filling the
 * requested updatedAt, name, sort and createdAt attributes. Writes go the other way, copying the
 * same four keys from incoming attributes onto new or loaded FolderPo objects before the whole
 * batch is handed to FolderManager. Deletion needs only the ids.
 */
package com.weldalin.mogu.mvp.model.biz.writer.handler

import com.weldalin.docsync.base.model.doo.DocumentSpecial
import com.weldalin.docsync.client.data.TypingDocumentEntityDataCenter
import com.weldalin.docsync.client.model.DocumentClient
import com.weldalin.docsync.client.model.FillDocumentAttr
import com.weldalin.mogu.data.po.writer.FolderPo
import com.weldalin.mogu.mvp.model.db.manage.reality.FolderManager

class SyncFolderHandler : TypingDocumentEntityDataCenter.TypeHandler() {

    override fun type() = 18

    override fun fillDocumentEntity(userId: String, fillDocumentAttrs: MutableList<FillDocumentAttr>) {
        // Indexes requests by cid; if two requests share a cid, the later one replaces the
        // earlier, so only the later one gets filled.
        val attrMap = HashMap<Long, FillDocumentAttr>(fillDocumentAttrs.size).apply {
            fillDocumentAttrs.forEach { this[it.cid] = it }
        }
        val folderList = FolderManager.dao().queryByIdList(attrMap.keys)
        folderList.forEach { folder ->
            val it = attrMap[folder.id] ?: return@forEach
            it.documentAttrs.forEach {
                // Keys other than these four are ignored and keep whatever value they already had.
                when(it.mark.key) {
                    "updatedAt" -> it.fillValue(folder.updatedAt)
                    "name" -> it.fillValue(folder.name)
                    "sort" -> it.fillValue(folder.sort)
                    "createdAt" -> it.fillValue(folder.createdAt)
                }
            }
        }
    }

    override fun createDocumentEntity(userId: String, documentList: MutableList<DocumentSpecial>) {
        val list = ArrayList<FolderPo>(documentList.size)
        documentList.forEach { document ->
            val folder = FolderPo()
            folder.id = document.cid
            document.attrs.forEach {
                // Timestamps may arrive as any Number, but sort must be exactly an Int; a Long or
                // Double there throws ClassCastException and aborts the batch before FolderManager
                // is called.
                when(it.mark.key) {
                    "updatedAt" -> folder.updatedAt = (it.value as Number).toLong()
                    "name" -> folder.name = it.value as String
                    "sort" -> folder.sort = it.value as Int
                    "createdAt" -> folder.createdAt = (it.value as Number).toLong()
                }
            }
            // Keys absent from the document leave the FolderPo default values in place.
            list.add(folder)
        }
        FolderManager.createDocEntity(list)
    }

    override fun modifyDocumentEntity(userId: String, documentList: MutableList<DocumentSpecial>) {
        val keys = ArrayList<Long>(documentList.size).apply { documentList.forEach { add(it.cid) } }
        val folders = FolderManager.dao().queryByIdList(keys)
        val matchMap = HashMap<Long, FolderPo>().apply { folders.forEach { this[it.id] = it } }
        documentList.forEach { document ->
            matchMap[document.cid]?.let { folder ->
                document.attrs.forEach {
                    when(it.mark.key) {
                        "updatedAt" -> folder.updatedAt = (it.value as Number).toLong()
                        "name" -> folder.name = it.value as String
                        "sort" -> folder.sort = it.value as Int
                        "createdAt" -> folder.createdAt = (it.value as Number).toLong()
                    }
                }
            }
        }
        // Saves every loaded folder, including ones whose documents carried no known key;
        // documents with no stored folder are dropped, not created.
        FolderManager.modifyDocEntity(folders)
    }

    override fun deleteDocumentEntity(userId: String, documentList: MutableList<DocumentClient>) {
        val keys = ArrayList<Long>(documentList.size).apply { documentList.forEach { add(it.cid) } }
        FolderManager.deleteDocEntity(keys)
    }

}
