/*
 * Bridges the sync library's document records and locally stored notes, using each document's cid
 * as the note row id. Each callback matches attribute keys such as "title" or "content" to the
 * note field of the same name. Fill copies stored rows into the requested attributes. Create and
 * modify write incoming values into rows and hand the whole batch to NoteManager, and delete
 * passes the ids straight through. Keys that no branch lists are ignored.
 */
package com.weldalin.mogu.mvp.model.biz.writer.handler

import com.weldalin.docsync.base.model.doo.DocumentSpecial
import com.weldalin.docsync.client.data.TypingDocumentEntityDataCenter
import com.weldalin.docsync.client.model.DocumentClient
import com.weldalin.docsync.client.model.FillDocumentAttr
import com.weldalin.mogu.data.po.writer.NotePo
import com.weldalin.mogu.mvp.model.db.manage.reality.NoteManager

class SyncNoteHandler : TypingDocumentEntityDataCenter.TypeHandler() {
    override fun type(): Int {
        return 19
    }

    override fun fillDocumentEntity(userId: String, fillDocumentAttrs: MutableList<FillDocumentAttr>) {
        // Requests are indexed by cid so each loaded row finds its request in one lookup; if two
        // requests share a cid, the later one replaces the earlier and only it is filled.
        val m = HashMap<Long, FillDocumentAttr>(fillDocumentAttrs.size)
        fillDocumentAttrs.forEach { m[it.cid] = it }
        // Only cids that have a stored note come back, so a request with no matching row keeps its
        // attributes unfilled.
        val list = NoteManager.dao().queryByIdList(m.keys)
        list.forEach { po ->
            m[po.id]?.let { doo ->
                doo.getDocumentAttrs().forEach { documentAttr ->
                    when (documentAttr.mark.key) {
                        "updatedAt" -> documentAttr.fillValue(po.updatedAt)
                        "imageThumb" -> documentAttr.fillValue(po.imageThumb)
                        "sort" -> documentAttr.fillValue(po.sort)
                        "image" -> documentAttr.fillValue(po.image)
                        "style" -> documentAttr.fillValue(po.style)
                        "title" -> documentAttr.fillValue(po.title)
                        "folderId" -> documentAttr.fillValue(po.folderId)
                        "createdAt" -> documentAttr.fillValue(po.createdAt)
                        "wordCount" -> documentAttr.fillValue(po.wordCount)
                        "content" -> documentAttr.fillValue(po.content)
                    }
                }
            }
        }
    }

    override fun createDocumentEntity(userId: String, documentList: MutableList<DocumentSpecial>) {
        val list = ArrayList<NotePo>(documentList.size)
        documentList.forEach { doo ->
            val po = NotePo()
            // The cid becomes the row id, the same key that fill and modify later look rows up by.
            po.id = doo.cid
            // Timestamps go through Number, so an Int 42 or a Long 42 both store 42L; sort,
            // wordCount and folderId are cast to exactly Int or Long, so a value of another
            // numeric type throws ClassCastException.
            doo.attrs.forEach { attr ->
                when (attr.mark.key) {
                    "updatedAt" -> po.updatedAt = (attr.value as Number).toLong()
                    "imageThumb" -> po.imageThumb = attr.value as String
                    "sort" -> po.sort = attr.value as Int
                    "image" -> po.image = attr.value as String
                    "style" -> po.style = attr.value as String
                    "title" -> po.title = attr.value as String
                    "folderId" -> po.folderId = attr.value as Long
                    "createdAt" -> po.createdAt = (attr.value as Number).toLong()
                    "wordCount" -> po.wordCount = attr.value as Int
                    "content" -> po.content = attr.value as String
                }
            }
            list.add(po)
        }
        // All new rows are written in one call after the loop, so a cast failure above stops
        // before any note is created.
        NoteManager.createDocEntity(list)
    }

    override fun modifyDocumentEntity(userId: String, documentList: MutableList<DocumentSpecial>) {
        val idList = documentList.map { it.cid }
        val list = NoteManager.dao().queryByIdList(idList)
        // Loaded rows are keyed by id; a document whose cid has no stored note finds nothing here
        // and is skipped rather than created.
        val m = HashMap<Long?, NotePo>()
        list.forEach { m[it.id] = it }

        // Documents sharing a cid update the same row in list order, so for each key the later
        // document's value wins.
        documentList.forEach { doo ->
            m[doo.cid]?.let { po ->
                doo.attrs.forEach { attr ->
                    when (attr.mark.key) {
                        "updatedAt" -> po.updatedAt = (attr.value as Number).toLong()
                        "imageThumb" -> po.imageThumb = attr.value as String
                        "sort" -> po.sort = attr.value as Int
                        "image" -> po.image = attr.value as String
                        "style" -> po.style = attr.value as String
                        "title" -> po.title = attr.value as String
                        "folderId" -> po.folderId = attr.value as Long
                        "createdAt" -> po.createdAt = (attr.value as Number).toLong()
                        "wordCount" -> po.wordCount = attr.value as Int
                        "content" -> po.content = attr.value as String
                    }
                }
            }
        }
        // Every loaded row is passed on, including rows whose documents carried no recognised key.
        NoteManager.modifyDocEntity(list)
    }

    override fun deleteDocumentEntity(userId: String, documentList: MutableList<DocumentClient>) {
        val idList = documentList.map { it.cid }
        // Deletion needs only the ids, so no row is loaded first.
        NoteManager.deleteDocEntity(idList)
    }
}
