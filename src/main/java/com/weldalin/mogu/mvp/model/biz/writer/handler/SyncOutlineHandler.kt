/*
 * Maps sync documents onto locally stored outline rows, keyed by the document's cid used as the
 * row id. The pattern is the same as for notes: fill reads stored fields into requested attributes
 * by key, while create and modify copy attribute values into OutlinePo fields before one batch
 * call to OutlineManager. Delete forwards only the ids. The outline key set adds bookId and
 * trashedAt and has no image, style or folder fields.
 */
package com.weldalin.mogu.mvp.model.biz.writer.handler

import com.weldalin.docsync.base.model.doo.DocumentSpecial
import com.weldalin.docsync.client.data.TypingDocumentEntityDataCenter
import com.weldalin.docsync.client.model.DocumentClient
import com.weldalin.docsync.client.model.FillDocumentAttr
import com.weldalin.mogu.data.po.writer.OutlinePo
import com.weldalin.mogu.mvp.model.db.manage.reality.OutlineManager

class SyncOutlineHandler : TypingDocumentEntityDataCenter.TypeHandler() {
    override fun type(): Int {
        return 14
    }

    override fun fillDocumentEntity(userId: String, fillDocumentAttrs: MutableList<FillDocumentAttr>) {
        // When two requests share a cid, the later one overwrites the earlier in this map and only
        // that one receives values.
        val m = HashMap<Long, FillDocumentAttr>(fillDocumentAttrs.size)
        fillDocumentAttrs.forEach { m[it.cid] = it }
        // Requests whose cid has no stored outline are never visited, so their attributes stay
        // unfilled.
        val list = OutlineManager.dao().queryByIdList(m.keys)
        list.forEach { po ->
            m[po.id]?.let { doo ->
                doo.getDocumentAttrs().forEach { documentAttr ->
                    when (documentAttr.mark.key) {
                        "updatedAt" -> documentAttr.fillValue(po.updatedAt)
                        "bookId" -> documentAttr.fillValue(po.bookId)
                        "sort" -> documentAttr.fillValue(po.sort)
                        "title" -> documentAttr.fillValue(po.title)
                        "createdAt" -> documentAttr.fillValue(po.createdAt)
                        "wordCount" -> documentAttr.fillValue(po.wordCount)
                        "content" -> documentAttr.fillValue(po.content)
                        "trashedAt" -> documentAttr.fillValue(po.trashedAt)
                    }
                }
            }
        }
    }

    override fun createDocumentEntity(userId: String, documentList: MutableList<DocumentSpecial>) {
        val list = ArrayList<OutlinePo>(documentList.size)
        documentList.forEach { doo ->
            val po = OutlinePo()
            po.id = doo.cid
            // updatedAt, createdAt and trashedAt accept any Number and widen it, e.g. Int 7
            // becomes 7L; bookId must already be a Long and sort and wordCount an Int, or the cast
            // throws.
            doo.attrs.forEach { attr ->
                when (attr.mark.key) {
                    "updatedAt" -> po.updatedAt = (attr.value as Number).toLong()
                    "bookId" -> po.bookId = attr.value as Long
                    "sort" -> po.sort = attr.value as Int
                    "title" -> po.title = attr.value as String
                    "createdAt" -> po.createdAt = (attr.value as Number).toLong()
                    "wordCount" -> po.wordCount = attr.value as Int
                    "content" -> po.content = attr.value as String
                    "trashedAt" -> po.trashedAt = (attr.value as Number).toLong()
                }
            }
            list.add(po)
        }
        // Rows are created together only after every document converts, so one bad value stops the
        // whole batch.
        OutlineManager.createDocEntity(list)
    }

    override fun modifyDocumentEntity(userId: String, documentList: MutableList<DocumentSpecial>) {
        val idList = documentList.map { it.cid }
        val list = OutlineManager.dao().queryByIdList(idList)
        // Only cids with an existing outline get a row here; the others are dropped instead of
        // being inserted.
        val m = HashMap<Long?, OutlinePo>()
        list.forEach { m[it.id] = it }

        // Attributes are applied to the loaded objects in place, so repeated cids stack on one row
        // and the last value for a key wins.
        documentList.forEach { doo ->
            m[doo.cid]?.let { po ->
                doo.attrs.forEach { attr ->
                    when (attr.mark.key) {
                        "updatedAt" -> po.updatedAt = (attr.value as Number).toLong()
                        "bookId" -> po.bookId = attr.value as Long
                        "sort" -> po.sort = attr.value as Int
                        "title" -> po.title = attr.value as String
                        "createdAt" -> po.createdAt = (attr.value as Number).toLong()
                        "wordCount" -> po.wordCount = attr.value as Int
                        "content" -> po.content = attr.value as String
                        "trashedAt" -> po.trashedAt = (attr.value as Number).toLong()
                    }
                }
            }
        }
        // The full loaded list is saved, whether or not any of its fields changed.
        OutlineManager.modifyDocEntity(list)
    }

    override fun deleteDocumentEntity(userId: String, documentList: MutableList<DocumentClient>) {
        val idList = documentList.map { it.cid }
        // Ids are forwarded unchecked; nothing is queried before the delete.
        OutlineManager.deleteDocEntity(idList)
    }
}
