/*
 * Maps sync documents of type 10 onto local group rows held by GroupManager, with each document's
 * cid used as the group id. Only two attributes, sort and name, travel between the documents and
 * GroupPo. Fills read stored groups and push values into the requests. Creates and modifies write
 * attribute values onto GroupPo objects and pass the whole batch to GroupManager. Deletes pass
 * only ids.
 */
package com.weldalin.mogu.mvp.model.biz.writer.handler

import com.weldalin.docsync.base.model.doo.DocumentSpecial
import com.weldalin.docsync.client.data.TypingDocumentEntityDataCenter
import com.weldalin.docsync.client.model.DocumentClient
import com.weldalin.docsync.client.model.FillDocumentAttr
import com.weldalin.mogu.data.po.writer.GroupPo
import com.weldalin.mogu.mvp.model.db.manage.reality.GroupManager

class SyncGroupHandler : TypingDocumentEntityDataCenter.TypeHandler() {

    override fun type() = 10

    override fun fillDocumentEntity(userId: String, fillDocumentAttrs: MutableList<FillDocumentAttr>) {
        val attrMap = HashMap<Long, FillDocumentAttr>(fillDocumentAttrs.size).apply {
            fillDocumentAttrs.forEach { this[it.cid] = it }
        }
        val groupList = GroupManager.dao().queryByIdList(attrMap.keys)
        groupList.forEach { group ->
            val it = attrMap[group.id] ?: return@forEach
            it.documentAttrs.forEach {
                when(it.mark.key) {
                    "sort" -> it.fillValue(group.sort)
                    "name" -> it.fillValue(group.name)
                }
            }
        }
    }

    override fun createDocumentEntity(userId: String, documentList: MutableList<DocumentSpecial>) {
        val list = ArrayList<GroupPo>(documentList.size)
        documentList.forEach { document ->
            val group = GroupPo()
            group.id = document.cid
            document.attrs.forEach {
                // sort must arrive as an Int and name as a String, otherwise the cast throws and
                // GroupManager never sees the batch.
                when(it.mark.key) {
                    "sort" -> group.sort = it.value as Int
                    "name" -> group.name = it.value as String
                }
            }
            list.add(group)
        }
        GroupManager.createDocEntity(list)
    }

    override fun modifyDocumentEntity(userId: String, documentList: MutableList<DocumentSpecial>) {
        val keys = ArrayList<Long>(documentList.size).apply { documentList.forEach { add(it.cid) } }
        val groups = GroupManager.dao().queryByIdList(keys)
        // Lets each document find its loaded group directly; ids missing from storage simply have
        // no entry.
        val matchMap = HashMap<Long, GroupPo>().apply { groups.forEach { this[it.id] = it } }
        documentList.forEach { document ->
            matchMap[document.cid]?.let { group ->
                document.attrs.forEach {
                    when(it.mark.key) {
                        "sort" -> group.sort = it.value as Int
                        "name" -> group.name = it.value as String
                    }
                }
            }
        }
        // Writes back all loaded groups; documents whose cid had no stored group are not created
        // here.
        GroupManager.modifyDocEntity(groups)
    }

    override fun deleteDocumentEntity(userId: String, documentList: MutableList<DocumentClient>) {
        val keys = ArrayList<Long>(documentList.size).apply { documentList.forEach { add(it.cid) } }
        // Only the cids are read; the rest of each document is ignored.
        GroupManager.deleteDocEntity(keys)
    }

}
