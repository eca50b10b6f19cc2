/*
 * Converts setting item sync documents to and from SettingItemPo rows through SettingManager,
 * matching each document's cid to the row id. Fill copies stored bookId, name, sort, intro and
 * categoryId into outgoing attributes, create builds rows from incoming values, modify patches
 * rows already in storage and saves them, and delete removes rows by cid. Keys are matched by
 * exact string, and unknown or null keys are skipped. type() returns 16.
 */
package com.weldalin.mogu.mvp.model.biz.writer.handler

import com.weldalin.docsync.base.model.doo.DocumentSpecial
import com.weldalin.docsync.client.data.TypingDocumentEntityDataCenter
import com.weldalin.docsync.client.model.DocumentClient
import com.weldalin.docsync.client.model.FillDocumentAttr
import com.weldalin.mogu.data.po.writer.SettingItemPo
import com.weldalin.mogu.mvp.model.db.manage.reality.SettingManager

class SyncSettingItemHandler : TypingDocumentEntityDataCenter.TypeHandler() {
    override fun type() = typeCode()

    override fun fillDocumentEntity(userId: String, fillDocumentAttrs: MutableList<FillDocumentAttr>) {
        // Keyed by cid, so a duplicate cid keeps only the last entry.
        val map = HashMap<Long, FillDocumentAttr>(fillDocumentAttrs.size)
        fillDocumentAttrs.forEach { map[it.cid] = it }
        val list = SettingManager.dao().queryItemByIdList(map.keys)
        // Iterates the rows actually found, not the request list, so missing rows are silently
        // left out.
        list.forEach { entity ->
            val fillDocumentAttr = map[entity.id] ?: return@forEach
            // Each attribute is filled independently, and a null key skips just that attribute.
            fillDocumentAttr.documentAttrs.forEach { attr ->
                when (attr.mark.key ?: return@forEach) {
                    "bookId" -> attr.fillValue(entity.bookId)
                    "name" -> attr.fillValue(entity.name)
                    "sort" -> attr.fillValue(entity.sort)
                    "intro" -> attr.fillValue(entity.intro)
                    "categoryId" -> attr.fillValue(entity.categoryId)
                }
            }
        }
    }

    override fun createDocumentEntity(userId: String, documentList: MutableList<DocumentSpecial>) {
        val list = ArrayList<SettingItemPo>(documentList.size)
        documentList.forEach { doo: DocumentSpecial ->
            val entity = SettingItemPo().apply {
                // Setting id from the cid keeps this row addressable by the same cid in later sync
                // calls.
                id = doo.cid
            }
            // Values must already have the exact runtime types cast below; for example, sort must
            // be an Int, and a Long there throws.
            doo.attrs.forEach { attr ->
                when (attr.mark.key ?: return@forEach) {
                    "bookId" -> entity.bookId = attr.value as Long
                    "name" -> entity.name = attr.value as String
                    "sort" -> entity.sort = attr.value as Int
                    "intro" -> entity.intro = attr.value as String
                    "categoryId" -> entity.categoryId = attr.value as Long
                }
            }
            list.add(entity)
        }
        // All new rows go to SettingManager together once every document is converted.
        SettingManager.createDocEntityItem(list)
    }

    override fun modifyDocumentEntity(userId: String, documentList: MutableList<DocumentSpecial>) {
        val cidList = documentList.map { it.cid }
        // Only stored rows are loaded, so unchanged fields such as intro survive a document that
        // sends just name.
        val entityList = SettingManager.dao().queryItemByIdList(cidList)
        val map = HashMap<Long, SettingItemPo>()
        entityList.forEach { map[it.id] = it }
        documentList.forEach { doo: DocumentSpecial ->
            val it = map[doo.cid]
            // Documents without a stored row are ignored; modify never inserts.
            if (it != null) {
                doo.attrs.forEach { attr ->
                    when (attr.mark.key ?: return@forEach) {
                        "bookId" -> it.bookId = attr.value as Long
                        "name" -> it.name = attr.value as String
                        "sort" -> it.sort = attr.value as Int
                        "intro" -> it.intro = attr.value as String
                        "categoryId" -> it.categoryId = attr.value as Long
                    }
                }
            }
        }
        // The whole queried list is written back, including rows no attribute touched.
        SettingManager.modifyDocEntityItem(entityList)
    }

    override fun deleteDocumentEntity(userId: String, documentList: MutableList<DocumentClient>) {
        val cidList = documentList.map { it.cid }
        // Only cids are passed, and SettingManager handles removal.
        SettingManager.deleteDocEntityItem(cidList)
    }

    fun typeCode() = 16
}
