/*
 * Manages a book's outlines. Reads go straight to the OutlineDao. Each user-facing write (create,
 * modify, sort, trash, recover, delete) is passed to the WriterSync manager with the attribute
 * marks it changes, and the local database change runs inside the atom callback that the manager
 * is given. Listing the trash also ages its entries and purges expired ones through the same sync
 * path. The DocEntity methods write sync-side data straight to the DAO in chunks of at most 900
 * rows, with no sync call.
 */
package com.weldalin.mogu.mvp.model.db.manage.reality

import com.weldalin.docsync.base.AttrMark
import com.weldalin.docsync.client.manage.DocumentModifyBatch
import com.weldalin.docsync.client.model.DocumentClient
import com.weldalin.docsync.client.model.OperateDocumentEntity
import com.weldalin.docsync.client.model.OperateSingleDocumentEntity
import com.weldalin.mogu.R
import com.weldalin.mogu.data.po.writer.OutlinePo
import com.weldalin.mogu.data.vo.OutlineContentsVo
import com.weldalin.mogu.data.vo.OutlineSortVo
import com.weldalin.mogu.data.vo.OutlineTrashVo
import com.weldalin.mogu.mvp.model.biz.writer.SyncConfig
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.db.dao.OutlineDao
import com.weldalin.mogu.mvp.model.db.hold.DocumentHolder
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.tool.util.Lists

import org.joda.time.DateTime
import org.joda.time.Days

// 大纲
// - 创建
// - 修改
// - 排序
// - 查询
// - 回收站（恢复）
// - 删除
object OutlineManager : Manager() {
    
    fun dao(): OutlineDao = DocumentHolder.get().outlineDao()
    
    fun getOutlineContents(bookId: Long): MutableList<OutlineContentsVo>
            = dao().listOutlineContentsByBookId(bookId)
    
    fun getOutline(outlineId: Long): OutlinePo
            = dao().getById(outlineId)
    
    fun getOutlineSort(bookId: Long): MutableList<OutlineSortVo>
            = dao().listSortByBookId(bookId)
    
    /**
     * Returns the trashed outlines of a book with a remaining-days label on each, and removes
     * expired ones both from the returned list and from storage.
     */
    fun getOutlineTrashList(bookId: Long): MutableList<OutlineTrashVo> {
        val result = dao().listTrashByBookId(bookId)
        if (result.isNotEmpty()) {
            // 清除过期的大纲
            val vip = Master.self().memberVip
            // Retention in days depends on the member's VIP level: for example, level 3 keeps
            // items 60 days, and any level not listed keeps them 3 days.
            val expire = when (vip) {
                1, 2 -> 30
                3 -> 60
                4 -> 90
                5 -> 150
                else -> 3
            }
            val time = DateTime.now()
            var expireOutlineIdList: MutableList<Long>? = null
            val iterator = result.iterator()
            while (iterator.hasNext()) {
                val it = iterator.next()
                // Days.daysBetween counts whole days. With level 3 and an item trashed 55 days
                // ago, ad is 60 - 55 = 5, so it stays, gets the warning colour because 5 <= 10,
                // and shows 剩余5天. At ad <= 0 the item counts as expired.
                val d = Days.daysBetween(DateTime(it.trashedAt), time).days
                val ad = expire - d
                if (ad > 0) {
                    it.timeColor = if (ad <= 10) Skins.color(R.color._warning) else Skins.color(R.color._explain1)
                    it.timeStr = "剩余${ad}天"
                } else {
                    // Removing through the iterator drops the item from the list handed back to
                    // the caller, so it never shows an expired entry.
                    iterator.remove() // 删除过期
                    // The id list is created only when the first expired item appears, so
                    // deleteDocuments is not called when nothing has expired.
                    val ids = expireOutlineIdList ?: ArrayList<Long>().also { expireOutlineIdList = it }
                    ids.add(it.id)
                }
            }
            // 执行删除
            expireOutlineIdList?.also { ids ->
                WriterSync.manager().deleteDocuments(ids, object : OperateDocumentEntity {
                    // The local deletion of the same ids runs as the sync operation's atom.
                    override fun atom(list: MutableList<DocumentClient>) = deleteOutline(ids)
                })
            }
        }
        return result
    }
    
    // 创建大纲
    fun create(bookId: Long, title: String, content: String, wordCount: Int): Long {
        val po = OutlinePo()
        // The row id comes from the DocumentClient's cid that is passed to atom.
        WriterSync.manager().createDocument(14, bookId, object : OperateSingleDocumentEntity {
            override fun atom(client: DocumentClient) {
                po.id = client.cid
                po.bookId = bookId
                po.title = title
                // New outlines go after the current last one with a gap of 100: if the maximum
                // sort is 300, the new one gets 400.
                po.sort = dao().getMaxSortByBookId(bookId) + 100
                po.content = content
                po.wordCount = wordCount
                po.trashedAt = 0L
                po.createdAt = System.currentTimeMillis()
                po.updatedAt = po.createdAt
                dao().create(po)
            }
        })
        // The returned id is whatever atom wrote into po before createDocument returned.
        return po.id
    }
    
    /**
     * Only non-null arguments are marked and updated. If all three are null, nothing is synced or
     * written. Otherwise updatedAt is always marked and set.
     */
    fun modify(outlineId: Long, title: String?, content: String?, wordCount: Int?) {
        val mark = ArrayList<AttrMark>(4)
        if (title != null) mark.add(SyncConfig.Outline.MARK_TITLE)
        if (content != null) mark.add(SyncConfig.Outline.MARK_CONTENT)
        if (wordCount != null) mark.add(SyncConfig.Outline.MARK_WORD_COUNT)
        if (mark.isEmpty()) return
        mark.add(SyncConfig.Outline.MARK_UPDATED_AT)
        WriterSync.manager().modifyDocument(outlineId, mark, object : OperateSingleDocumentEntity {
            override fun atom(client: DocumentClient) {
                // The marks include updatedAt, and one extra slot holds the id. With title and
                // content given, marks has 3 entries, so args holds 4 values: title, content,
                // time, id.
                val args = arrayOfNulls<Any>(mark.size + 1)
                val update = StringBuilder("UPDATE outlines SET ")
                // Starting at -1 lets each pre-increment fill slot 0 first, in the same order the
                // placeholders are appended.
                var index = -1
                if (title != null) {
                    index ++
                    update.append("title = ?, ")
                    args[index] = title
                }
                if (content != null) {
                    index ++
                    update.append("content = ?, ")
                    args[index] = content
                }
                if (wordCount != null) {
                    index ++
                    update.append("wordCount = ?, ")
                    args[index] = wordCount
                }
                update.append("updatedAt = ? ")
                args[++index] = System.currentTimeMillis()
                update.append("WHERE id = ?")
                args[++index] = outlineId
                DocumentHolder.get().openHelper.writableDatabase.execSQL(update.toString(), args)
            }
        })
    }
    
    /**
     * Ids and sorts are paired by position, so outlineSortList must be at least as long as
     * outlineIdList, or the indexing below throws.
     */
    fun modifySort(outlineIdList: List<Long>, outlineSortList: List<Int>) {
        if (outlineIdList.isEmpty()) return
        val batch = DocumentModifyBatch()
        val marks = arrayListOf(SyncConfig.Outline.MARK_SORT)
        for (outlineId in outlineIdList) {
            batch.addDocumentModify(outlineId, marks)
        }
        WriterSync.manager().modifyDocuments(batch, object : OperateDocumentEntity {
            override fun atom(list: MutableList<DocumentClient>) {
                // 用 UNION 拼出 id 与 sort 的对照子查询，一条语句批量更新
                val args = StringBuilder()
                var index = 0
                for (outlineId in outlineIdList) {
                    // For ids [7, 9] and sorts [100, 200], this builds SELECT 7 AS id, 100 AS sort
                    // UNION SELECT 9 AS id, 200 AS sort.
                    args.append("SELECT $outlineId AS id, ${outlineSortList[index]} AS sort")
                    if (index < outlineIdList.size - 1) {
                        args.append(" UNION ")
                    }
                    index ++
                }
                val arg = args.toString()
                val update = StringBuilder("UPDATE outlines SET ")
                update.append("sort = (SELECT sort FROM ($arg) WHERE id = outlines.id) ")
                // Without the EXISTS filter, every other outline would be updated too, and its
                // sort would become NULL because the subquery finds no matching row.
                update.append("WHERE EXISTS (SELECT id FROM ($arg) WHERE id = outlines.id) ")
                DocumentHolder.get().openHelper.writableDatabase.execSQL(update.toString())
            }
        })
    }
    
    // 软删除，放到回收站
    fun trash(outlineId: Long) {
        WriterSync.manager().modifyDocument(outlineId, arrayListOf(SyncConfig.Outline.MARK_TRASHED_AT), object : OperateSingleDocumentEntity {
            override fun atom(client: DocumentClient) {
                // A non-zero trashedAt places the outline in the trash. recover and create set it
                // to 0, which means not trashed.
                dao().updateTrashById(outlineId, System.currentTimeMillis())
            }
        })
    }
    
    // 恢复回收站数据
    fun recover(outlineId: Long) {
        WriterSync.manager().modifyDocument(outlineId, arrayListOf(SyncConfig.Outline.MARK_TRASHED_AT), object : OperateSingleDocumentEntity {
            override fun atom(client: DocumentClient) {
                dao().updateTrashById(outlineId, 0)
            }
        })
    }
    
    // 删除回收站数据（本地操作）
    fun deleteOutline(outlineIdList: List<Long>) {
        // Deletes locally only, with no sync call. getOutlineTrashList calls it from inside its
        // own deleteDocuments atom.
        dao().deleteByIdList(outlineIdList)
    }
    
    // 彻底删除
    fun delete(outlineId: Long) {
        WriterSync.manager().deleteDocument(outlineId, object : OperateSingleDocumentEntity {
            override fun atom(client: DocumentClient) {
                dao().deleteById(outlineId)
            }
        })
    }
    
    // 随书删除
    internal fun onBookDelete(bookId: Long) {
        // The ids are read before deleting so the sync manager receives the documents that
        // dependBookDelete removes.
        val ids = dao().listIdDependBookDelete(bookId)
        WriterSync.manager().deleteDocuments(ids, object : OperateDocumentEntity {
            override fun atom(list: MutableList<DocumentClient>) = dao().dependBookDelete(bookId)
        })
    }
    
    // 覆盖远程文档数据（云空间实体）
    fun createDocEntity(list: List<OutlinePo>) {
        // Lists over 900 items are split into chunks of 900. An ArrayList is passed to the
        // splitter as it is, and any other list is copied into one first.
        if (list.size <= 900) createDocEntityBatch(list)
        else Lists.splitListByCapacity((list as? ArrayList<OutlinePo>) ?: ArrayList(list), 900).forEach { createDocEntityBatch(it) }
    }
    
    private fun createDocEntityBatch(list: List<OutlinePo>) {
        dao().creates(list)
    }
    
    // 覆盖远程文档数据（云空间实体）
    fun modifyDocEntity(list: List<OutlinePo>) {
        if (list.size <= 900) modifyDocEntityBatch(list)
        else Lists.splitListByCapacity((list as? ArrayList<OutlinePo>) ?: ArrayList(list), 900).forEach { modifyDocEntityBatch(it) }
    }
    
    private fun modifyDocEntityBatch(list: List<OutlinePo>) {
        dao().updates(list)
    }
    
    // 覆盖远程文档数据（云空间实体）
    fun deleteDocEntity(list: List<Long>) {
        if (list.size <= 900) deleteDocEntityBatch(list)
        else Lists.splitListByCapacity((list as? ArrayList<Long>) ?: ArrayList(list), 900).forEach { deleteDocEntityBatch(it) }
    }
    
    private fun deleteDocEntityBatch(list: List<Long>) {
        dao().deleteByIdList(list)
    }
    
    /**
     * Returns the rows that the DAO's findProblemData query selects. removeProblemData deletes one
     * of them through the same sync path as delete.
     */
    fun getProblemData(): List<OutlinePo> = dao().findProblemData()
    
    fun removeProblemData(documentId: Long) {
        WriterSync.manager().deleteDocument(documentId, object : OperateSingleDocumentEntity {
            override fun atom(client: DocumentClient) {
                dao().deleteById(documentId)
            }
        })
    }
}
