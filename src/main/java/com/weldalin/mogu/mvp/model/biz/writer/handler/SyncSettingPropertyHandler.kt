/*
 * Converts setting property sync documents to and from SettingPropertyPo rows through
 * SettingManager, with each document's cid serving as the row id. Fill copies stored bookId,
 * itemId, name, sort and content into outgoing attributes, create turns incoming attribute values
 * into new rows, modify overwrites matched fields on rows already stored and saves them, and
 * delete removes rows by cid. Unrecognised or null keys have no effect. type() returns 17.
 */
package com.weldalin.mogu.mvp.model.biz.writer.handler

import com.weldalin.docsync.base.model.doo.DocumentSpecial
import com.weldalin.docsync.client.data.TypingDocumentEntityDataCenter
import com.weldalin.docsync.client.model.DocumentClient
import com.weldalin.docsync.client.model.FillDocumentAttr
import com.weldalin.mogu.data.po.writer.SettingPropertyPo
import com.weldalin.mogu.mvp.model.db.manage.reality.SettingManager

class SyncSettingPropertyHandler : TypingDocumentEntityDataCenter.TypeHandler() {
    override fun type() = typeCode()

    override fun fillDocumentEntity(userId: String, fillDocumentAttrs: MutableList<FillDocumentAttr>) {
        // The map gives a lookup from row id back to its attribute bundle; with repeated cids, the
        // last bundle wins.
        val map = HashMap<Long, FillDocumentAttr>(fillDocumentAttrs.size)
        fillDocumentAttrs.forEach { map[it.cid] = it }
        // Querying by the map's keys sends each cid only once, even if it was repeated in the
        // input.
        val list = SettingManager.dao().queryPropertyByIdList(map.keys)
        list.forEach { entity ->
            val fillDocumentAttr = map[entity.id] ?: return@forEach
            // Attributes not matched below keep whatever value they already held.
            fillDocumentAttr.documentAttrs.forEach { attr ->
                when (attr.mark.key ?: return@forEach) {
                    "bookId" -> attr.fillValue(entity.bookId)
                    "itemId" -> attr.fillValue(entity.itemId)
                    "name" -> attr.fillValue(entity.name)
                    "sort" -> attr.fillValue(entity.sort)
                    "content" -> attr.fillValue(entity.content)
                }
            }
        }
    }

    override fun createDocumentEntity(userId: String, documentList: MutableList<DocumentSpecial>) {
        val list = ArrayList<SettingPropertyPo>(documentList.size)
        documentList.forEach { doo: DocumentSpecial ->
            val entity = SettingPropertyPo().apply {
                // The cid becomes the stored id, tying the new row to its document.
                id = doo.cid
            }
            // Casts expect Long for bookId and itemId, String for name and content, and Int for
            // sort; a mismatch throws and nothing in this batch is saved.
            doo.attrs.forEach { attr ->
                when (attr.mark.key ?: return@forEach) {
                    "bookId" -> entity.bookId = attr.value as Long
                    "itemId" -> entity.itemId = attr.value as Long
                    "name" -> entity.name = attr.value as String
                    "sort" -> entity.sort = attr.value as Int
                    "content" -> entity.content = attr.value as String
                }
            }
            list.add(entity)
        }
        // The batch is passed as a whole after conversion finishes.
        SettingManager.createDocEntityProperty(list)
    }

    override fun modifyDocumentEntity(userId: String, documentList: MutableList<DocumentSpecial>) {
        val cidList = documentList.map { it.cid }
        // Existing rows are loaded first so that absent keys leave stored fields intact.
        val entityList = SettingManager.dao().queryPropertyByIdList(cidList)
        val map = HashMap<Long, SettingPropertyPo>()
        entityList.forEach { map[it.id] = it }
        documentList.forEach { doo: DocumentSpecial ->
            val it = map[doo.cid]
            // No row exists for this cid, so the document is dropped here rather than created.
            if (it != null) {
                doo.attrs.forEach { attr ->
                    when (attr.mark.key ?: return@forEach) {
                        "bookId" -> it.bookId = attr.value as Long
                        "itemId" -> it.itemId = attr.value as Long
                        "name" -> it.name = attr.value as String
                        "sort" -> it.sort = attr.value as Int
                        "content" -> it.content = attr.value as String
                    }
                }
            }
        }
        // Saves every loaded row, edited in place through the shared map references.
        SettingManager.modifyDocEntityProperty(entityList)
    }

    override fun deleteDocumentEntity(userId: String, documentList: MutableList<DocumentClient>) {
        val cidList = documentList.map { it.cid }
        // Removal works only from cids; attribute data on the documents is not read.
        SettingManager.deleteDocEntityProperty(cidList)
    }

    fun typeCode() = 17
}
