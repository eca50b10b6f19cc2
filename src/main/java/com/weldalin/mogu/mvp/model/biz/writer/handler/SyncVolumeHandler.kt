/*
 * Links volume rows in the local database to sync document attributes, treating each document's
 * cid as the volume id. Fill reads stored volumes into the requested attributes. Create builds new
 * volume records from incoming attributes. Modify loads the matching stored volumes and overwrites
 * their fields. Delete removes volumes by cid. Only the keys bookId, name, sort, intro and
 * trashedAt are mapped, and any other key is skipped.
 */
package com.weldalin.mogu.mvp.model.biz.writer.handler

import com.weldalin.docsync.base.model.doo.DocumentSpecial
import com.weldalin.docsync.client.data.TypingDocumentEntityDataCenter
import com.weldalin.docsync.client.model.DocumentClient
import com.weldalin.docsync.client.model.FillDocumentAttr
import com.weldalin.mogu.data.po.writer.VolumePo
import com.weldalin.mogu.mvp.model.db.manage.reality.VolumeManager

class SyncVolumeHandler : TypingDocumentEntityDataCenter.TypeHandler() {
    override fun type(): Int = 12

    override fun fillDocumentEntity(userId: String, fillDocumentAttrs: List<FillDocumentAttr>) {
        // Indexed by cid so each queried volume finds its request in one lookup; if two requests
        // share a cid, the later one wins.
        val dic = HashMap<Long, FillDocumentAttr>(fillDocumentAttrs.size).apply {
            fillDocumentAttrs.forEach { put(it.cid, it) }
        }
        val volumeList = VolumeManager.dao().queryByIdList(dic.keys) // 查询数据
        volumeList.forEach {
            // Only cids that have a stored row are iterated, so a requested cid with no row gets
            // no values filled.
            val fillDocumentAttr = dic[it.id] ?: return@forEach
            fillDocumentAttr.documentAttrs.forEach { da ->
               when (da.mark.key ?: return@forEach) {
                   "bookId" -> da.fillValue(it.bookId)
                   "name" -> da.fillValue(it.name);
                   "sort" -> da.fillValue(it.sort);
                   "intro" -> da.fillValue(it.intro);
                   "trashedAt" -> da.fillValue(it.trashedAt)
               }
            }
        }
    }

    override fun createDocumentEntity(userId: String, documentList: List<DocumentSpecial>) {
        val volumeList = ArrayList<VolumePo>(documentList.size)
        documentList.forEach {
            volumeList.add(VolumePo().apply {
                id = it.cid
                // Each value is cast to its field's exact type, so bookId must arrive as a Long
                // and sort as an Int, while trashedAt accepts any Number and is widened to Long.
                it.attrs.forEach { attr ->
                    when (attr.mark.key ?: return@forEach) {
                        "bookId" -> bookId = attr.value as Long
                        "name" -> name = attr.value as String
                        "sort" -> sort = attr.value as Int
                        "intro" -> intro = attr.value as String
                        "trashedAt" -> trashedAt = (attr.value as Number).toLong()
                    }
                }
            })
        }
        VolumeManager.createDocEntity(volumeList) // 写入数据
    }

    override fun modifyDocumentEntity(userId: String, documentList: List<DocumentSpecial>) {
        val cidList = ArrayList<Long>(documentList.size)
        documentList.forEach {
            cidList.add(it.cid)
        }
        val volumeList = VolumeManager.dao().queryByIdList(cidList)
        val dic = HashMap<Long, VolumePo>(volumeList.size)
        volumeList.forEach {
            dic[it.id] = it
        }
        documentList.forEach {
            // A document whose cid has no stored volume is ignored here rather than created.
            val volume = dic[it.cid] ?: return@forEach
            it.attrs.forEach { attr ->
                when (attr.mark.key ?: return@forEach) {
                    "bookId" -> volume.bookId = attr.value as Long
                    "name" -> volume.name = attr.value as String
                    "sort" -> volume.sort = attr.value as Int
                    "intro" -> volume.intro = attr.value as String
                    "trashedAt" -> volume.trashedAt = (attr.value as Number).toLong()
                }
            }
        }
        // The whole queried list is written back, including volumes whose document carried no
        // recognised key.
        VolumeManager.modifyDocEntity(volumeList)
    }

    override fun deleteDocumentEntity(userId: String, documentList: List<DocumentClient>) {
        val cidList = ArrayList<Long>(documentList.size)
        documentList.forEach { cidList.add(it.cid) }
        VolumeManager.deleteDocEntity(cidList) // 删除数据
    }
}
