/*
 * Converts category sync documents to and from SettingCategoryPo rows through SettingManager,
 * using each document's cid as the row id. Fill reads stored rows and copies their values into
 * outgoing attributes, create builds new rows from incoming attribute values, modify loads
 * existing rows and overwrites matched fields, and delete removes rows by cid. Only the keys
 * bookId, name and sort are handled, and any other key or a null key is ignored. type() returns
 * 15.
 */
package com.weldalin.mogu.mvp.model.biz.writer.handler

import com.weldalin.docsync.base.model.doo.DocumentSpecial
import com.weldalin.docsync.client.data.TypingDocumentEntityDataCenter
import com.weldalin.docsync.client.model.DocumentClient
import com.weldalin.docsync.client.model.FillDocumentAttr
import com.weldalin.mogu.data.po.writer.SettingCategoryPo
import com.weldalin.mogu.mvp.model.db.manage.reality.SettingManager

class SyncSettingCategoryHandler : TypingDocumentEntityDataCenter.TypeHandler() {
    override fun type() = typeCode()

    override fun fillDocumentEntity(userId: String, fillDocumentAttrs: MutableList<FillDocumentAttr>) {
        // Indexing by cid lets each queried row find its document in one lookup; if two entries
        // share a cid, the later one replaces the earlier, which is then never filled.
        val map = HashMap<Long, FillDocumentAttr>(fillDocumentAttrs.size)
        fillDocumentAttrs.forEach { map[it.cid] = it }
        val list = SettingManager.dao().queryCategoryByIdList(map.keys)
        // Only ids that exist in storage come back, so a requested cid with no row leaves its
        // attributes unfilled.
        list.forEach { entity ->
            val fillDocumentAttr = map[entity.id] ?: return@forEach
            fillDocumentAttr.documentAttrs.forEach { attr ->
                when (attr.mark.key ?: return@forEach) {
                    "bookId" -> attr.fillValue(entity.bookId)
                    "name" -> attr.fillValue(entity.name)
                    "sort" -> attr.fillValue(entity.sort)
                }
            }
        }
    }

    override fun createDocumentEntity(userId: String, documentList: MutableList<DocumentSpecial>) {
        val list = ArrayList<SettingCategoryPo>(documentList.size)
        documentList.forEach { doo: DocumentSpecial ->
            val entity = SettingCategoryPo().apply {
                // The document cid is reused as the primary id, which is what later fill, modify
                // and delete calls look rows up by.
                id = doo.cid
            }
            // Each cast is unchecked at compile time: an Int arriving for bookId, for example,
            // throws ClassCastException and stops the batch before anything is saved.
            doo.attrs.forEach { attr ->
                when (attr.mark.key ?: return@forEach) {
                    "bookId" -> entity.bookId = attr.value as Long
                    "name" -> entity.name = attr.value as String
                    "sort" -> entity.sort = attr.value as Int
                }
            }
            list.add(entity)
        }
        // Rows are saved in one call after the whole loop, so an empty document list still reaches
        // SettingManager with an empty list.
        SettingManager.createDocEntityCategory(list)
    }

    override fun modifyDocumentEntity(userId: String, documentList: MutableList<DocumentSpecial>) {
        val cidList = documentList.map { it.cid }
        // Modification starts from stored rows, so fields whose keys are absent from a document
        // keep their current values.
        val entityList = SettingManager.dao().queryCategoryByIdList(cidList)
        val map = HashMap<Long, SettingCategoryPo>()
        entityList.forEach { map[it.id] = it }
        documentList.forEach { doo: DocumentSpecial ->
            val it = map[doo.cid]
            // A cid with no stored row is skipped rather than created.
            if (it != null) {
                doo.attrs.forEach { attr ->
                    when (attr.mark.key ?: return@forEach) {
                        "bookId" -> it.bookId = attr.value as Long
                        "name" -> it.name = attr.value as String
                        "sort" -> it.sort = attr.value as Int
                    }
                }
            }
        }
        // The rows in the map are the same objects as in entityList, so the edits above are what
        // gets saved; rows whose documents matched no key are saved unchanged.
        SettingManager.modifyDocEntityCategory(entityList)
    }

    override fun deleteDocumentEntity(userId: String, documentList: MutableList<DocumentClient>) {
        // Deletion needs only the cid; attributes carried by the documents are not read.
        val cidList = documentList.map { it.cid }
        SettingManager.deleteDocEntityCategory(cidList)
    }

    fun typeCode() = 15
}
