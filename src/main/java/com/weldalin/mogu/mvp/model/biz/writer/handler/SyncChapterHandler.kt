/*
 * Copies chapter fields between sync documents and stored ChapterPo rows, with ChapterManager
 * doing the storage. The fill step answers attribute requests from rows loaded by cid. The create
 * step builds a fresh ChapterPo per document, and the modify step patches loaded rows with only
 * the keys present. The delete step forwards the cids to ChapterManager.deleteChapter. All three
 * write paths share the same key-to-field mapping, so a field added to one branch must be added to
 * the others to round-trip. Unknown or null keys are ignored throughout.
 */
package com.weldalin.mogu.mvp.model.biz.writer.handler

import com.weldalin.docsync.base.model.doo.DocumentSpecial
import com.weldalin.docsync.client.data.TypingDocumentEntityDataCenter
import com.weldalin.docsync.client.model.DocumentClient
import com.weldalin.docsync.client.model.FillDocumentAttr
import com.weldalin.mogu.data.po.writer.ChapterPo
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager

/**
 * 章节数据处理器(同步/持久化)
 */
class SyncChapterHandler : TypingDocumentEntityDataCenter.TypeHandler() {

    override fun type(): Int = 13

    override fun fillDocumentEntity(userId: String, fillDocumentAttrs: List<FillDocumentAttr>) {
        // If two requests share a cid, associateBy keeps only the last one, so the earlier request
        // gets no values.
        val fillMap = fillDocumentAttrs.associateBy { it.cid }
        ChapterManager.dao().queryByIdList(fillMap.keys).forEach { po ->
            val fill = fillMap[po.id] ?: return@forEach
            fill.documentAttrs.forEach {
                // Each listed key reads the current stored value. Keys outside this list, or a
                // null key, leave the attribute as it was.
                when (it.mark.key ?: return@forEach) {
                    "volumeId" -> it.fillValue(po.volumeId)
                    "sort" -> it.fillValue(po.sort)
                    "title" -> it.fillValue(po.title)
                    "createdAt" -> it.fillValue(po.createdAt)
                    "updatedAt" -> it.fillValue(po.updatedAt)
                    "wordCount" -> it.fillValue(po.wordCount)
                    "content" -> it.fillValue(po.content)
                    "bookId" -> it.fillValue(po.bookId)
                    "trashedAt" -> it.fillValue(po.trashedAt)
                }
            }
        }
    }

    override fun createDocumentEntity(userId: String, documentList: List<DocumentSpecial>) {
        val entities = ArrayList<ChapterPo>(documentList.size).also { list ->
            documentList.forEach {
                val po = ChapterPo()
                po.id = it.cid
                // volumeId, bookId, sort, wordCount and the other non-time fields need the exact
                // runtime type, so an Int volumeId throws ClassCastException. The three timestamps
                // accept any Number, so 1200 becomes 1200L.
                it.attrs.forEach { attr ->
                    when (attr.mark.key ?: return@forEach) {
                        "volumeId" -> po.volumeId = attr.value as Long
                        "sort" -> po.sort = attr.value as Int
                        "title" -> po.title = attr.value as String
                        "createdAt" -> po.createdAt = (attr.value as Number).toLong()
                        "updatedAt" -> po.updatedAt = (attr.value as Number).toLong()
                        "wordCount" -> po.wordCount = attr.value as Int
                        "content" -> po.content = attr.value as String
                        "bookId" -> po.bookId = attr.value as Long
                        "trashedAt" -> po.trashedAt = (attr.value as Number).toLong()
                    }
                }
                list.add(po)
            }
        }
        ChapterManager.createDocEntity(entities)
    }

    override fun modifyDocumentEntity(userId: String, documentList: List<DocumentSpecial>) {
        // Only chapters already stored are loaded, so cids without a row are skipped, not created.
        val entities = ChapterManager.dao().queryByIdList(documentList.map { it.cid })
        val map = entities.associateBy { it.id }
        documentList.forEach {
            // If a cid appears twice in the list, both documents patch the same row in order, and
            // the later value wins for any key they share.
            val po = map[it.cid] ?: return@forEach
            it.attrs.forEach { attr ->
                when (attr.mark.key ?: return@forEach) {
                    "volumeId" -> po.volumeId = attr.value as Long
                    "sort" -> po.sort = attr.value as Int
                    "title" -> po.title = attr.value as String
                    "createdAt" -> po.createdAt = (attr.value as Number).toLong()
                    "updatedAt" -> po.updatedAt = (attr.value as Number).toLong()
                    "wordCount" -> po.wordCount = attr.value as Int
                    "content" -> po.content = attr.value as String
                    "bookId" -> po.bookId = attr.value as Long
                    "trashedAt" -> po.trashedAt = (attr.value as Number).toLong()
                }
            }
        }
        // Every loaded row is handed back, including rows where no key matched.
        ChapterManager.modifyDocEntity(entities)
    }

    override fun deleteDocumentEntity(userId: String, documentList: List<DocumentClient>) {
        val ids = documentList.map { it.cid }
        ChapterManager.deleteChapter(ids)
    }
}
