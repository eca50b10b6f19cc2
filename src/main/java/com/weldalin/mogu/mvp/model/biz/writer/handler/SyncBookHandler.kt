/*
 * Copies book fields between sync documents and stored BookPo rows, with BookManager doing the
 * storage. The fill step loads rows for the requested cids and hands each asked-for field's stored
 * value back to its attribute. The create step builds one new BookPo per document from its
 * attributes. The modify step loads existing rows and overwrites only the keys the document
 * carries. The delete step passes the cids straight to BookManager. Attribute keys are matched as
 * exact strings, and no state is kept between calls.
 */
package com.weldalin.mogu.mvp.model.biz.writer.handler

import com.weldalin.docsync.base.model.doo.DocumentSpecial
import com.weldalin.docsync.client.data.TypingDocumentEntityDataCenter
import com.weldalin.docsync.client.model.DocumentClient
import com.weldalin.docsync.client.model.FillDocumentAttr
import com.weldalin.mogu.data.po.writer.BookPo
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager

/**
 * 书籍数据处理器(同步/持久化)
 */
class SyncBookHandler : TypingDocumentEntityDataCenter.TypeHandler() {

    override fun type(): Int = 11

    override fun fillDocumentEntity(userId: String, fillDocumentAttrs: List<FillDocumentAttr>) {
        // Requests are indexed by cid so each loaded row can find its request; if two requests
        // share a cid, only the last one is kept and the earlier one receives no values.
        val fillMap = fillDocumentAttrs.associateBy { it.cid }
        // Cids with no stored row return nothing here, so their attributes are left unfilled.
        BookManager.dao().queryByIdList(fillMap.keys).forEach { po ->
            val fill = fillMap[po.id] ?: return@forEach
            fill.documentAttrs.forEach {
                // A null key, or a key not listed below, leaves that attribute untouched.
                when (it.mark.key ?: return@forEach) {
                    "sort" -> it.fillValue(po.sort)
                    "groupId" -> it.fillValue(po.groupId)
                    "name" -> it.fillValue(po.name)
                    "cover" -> it.fillValue(po.cover)
                    "intro" -> it.fillValue(po.intro)
                    "fee" -> it.fillValue(po.fee)
                    "trashedAt" -> it.fillValue(po.trashedAt)
                }
            }
        }
    }

    override fun createDocumentEntity(userId: String, documentList: List<DocumentSpecial>) {
        val entities = ArrayList<BookPo>(documentList.size).also { list ->
            documentList.forEach {
                val po = BookPo.create()
                po.id = it.cid
                // The casts require the incoming runtime type to match the field exactly, so an
                // Int sent for groupId throws ClassCastException. trashedAt goes through Number
                // instead, so 5 and 5L both become 5L.
                it.attrs.forEach { attr ->
                    when (attr.mark.key ?: return@forEach) {
                        "sort" -> po.sort = attr.value as Int
                        "groupId" -> po.groupId = attr.value as Long
                        "name" -> po.name = attr.value as String
                        "cover" -> po.cover = attr.value as String
                        "intro" -> po.intro = attr.value as String
                        "fee" -> po.fee = attr.value as Int
                        "trashedAt" -> po.trashedAt = (attr.value as Number).toLong()
                    }
                }
                list.add(po)
            }
        }
        BookManager.createDocEntity(entities)
    }

    override fun modifyDocumentEntity(userId: String, documentList: List<DocumentSpecial>) {
        // Cids with no stored row are skipped rather than created, and fields the document omits
        // keep their stored values.
        val entities = BookManager.dao().queryByIdList(documentList.map { it.cid })
        val map = entities.associateBy { it.id }
        documentList.forEach {
            val po = map[it.cid] ?: return@forEach
            it.attrs.forEach { attr ->
                when (attr.mark.key ?: return@forEach) {
                    "sort" -> po.sort = attr.value as Int
                    "groupId" -> po.groupId = attr.value as Long
                    "name" -> po.name = attr.value as String
                    "cover" -> po.cover = attr.value as String
                    "intro" -> po.intro = attr.value as String
                    "fee" -> po.fee = attr.value as Int
                    "trashedAt" -> po.trashedAt = (attr.value as Number).toLong()
                }
            }
        }
        BookManager.modifyDocEntity(entities)
    }

    override fun deleteDocumentEntity(userId: String, documentList: List<DocumentClient>) {
        val ids = documentList.map { it.cid }
        BookManager.deleteDocEntity(ids)
    }
}
