/*
 * Manages writer groups by pairing each local database change with a WriterSync document
 * operation. Create, rename, reorder and dissolve each call a WriterSync manager method and do the
 * GroupDao write inside the callback they pass to it. Reads go straight to GroupDao, which is
 * fetched from DocumentHolder on every call. The createDocEntity, modifyDocEntity and
 * deleteDocEntity methods write lists straight through the DAO, in chunks once a list holds more
 * than 900 entries.
 */
package com.weldalin.mogu.mvp.model.db.manage.reality

import com.weldalin.docsync.client.exception.ClientDocSyncException
import com.weldalin.docsync.client.manage.DocumentModifyBatch
import com.weldalin.docsync.client.model.OperateDocumentEntity
import com.weldalin.docsync.client.model.OperateSingleDocumentEntity
import com.weldalin.mogu.data.po.writer.GroupPo
import com.weldalin.mogu.exception.AppException
import com.weldalin.mogu.mvp.model.biz.writer.SyncConfig
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.db.dao.GroupDao
import com.weldalin.mogu.mvp.model.db.hold.DocumentHolder
import com.weldalin.mogu.mvp.model.db.manage.virtual.BookshelfManager
import com.weldalin.mogu.tool.util.Lists

object GroupManager : Manager() {

    /**
     * Resolved through DocumentHolder.get() on each call, so a call made after
     * DocumentHolder.reset() asks DocumentHolder again instead of reusing an earlier DAO.
     */
    fun dao(): GroupDao = DocumentHolder.get().groupDao()

    fun getByBookshelf(): List<GroupPo.GroupBook> =
        dao().queryGroupBooks()

    fun getGroup(groupId: Long): GroupPo =
        dao().getById(groupId)

    /**
     * 分组 -> 创建
     */
    fun createGroup(name: String): Long {
        // Group names must be unique: a duplicate name throws AppException before any sync
        // document is created.
        if ( dao().exist(name) ) {
            throw AppException("已存在同名分组")
        }
        val po = GroupPo()
        // The callback receives the created document, and its cid becomes the group's id, so the
        // local row and the sync document share one id.
        WriterSync.manager().createDocument(10, OperateSingleDocumentEntity {
            po.id = it.cid
            po.name = name
            // New groups sort after existing entries: if getBookPlaceMaxSort(0) returns 300, the
            // group gets sort 400.
            po.sort = BookshelfManager.getBookPlaceMaxSort(0) + 100
            dao().create(po)
        })
        // Returns the id that the callback above set on the captured po.
        return po.id
    }

    fun modifyGroupName(groupId: Long, name: String) {
        // Only MARK_NAME is marked as modified, so the sync layer is told about the name change
        // alone.
        WriterSync.manager().modifyDocument(groupId,
            arrayListOf(SyncConfig.Group.MARK_NAME),
            OperateSingleDocumentEntity {
                dao().updateName(groupId, name);
            }
        )
    }

    /**
     * groupSortList must hold at least as many entries as groupIdList, because sorts are paired
     * with ids by position.
     */
    @Throws(ClientDocSyncException::class, InterruptedException::class)
    fun modifyGroupSort(groupIdList: ArrayList<Long>, groupSortList: ArrayList<Int>) {
        // 更新集合为空
        if (groupIdList.isEmpty()) {
            // With no ids, no batch is built and no SQL runs.
            return
        }
        // 文档实体修改
        val documentModify = DocumentModifyBatch()
        val markSort = arrayListOf(SyncConfig.Group.MARK_SORT)
        // Each id gets its own MARK_SORT entry, so the batch records one sort change per group.
        groupIdList.forEach {
            documentModify.addDocumentModify(it, markSort)
        }
        // ORM修改
        WriterSync.manager().modifyDocuments(documentModify, OperateDocumentEntity {
            var subSql = StringBuilder("")
            var i = 0
            for (id in groupIdList) {
                // Builds an inline table of id/sort pairs. For example, ids [5, 7] with sorts
                // [100, 200] give SELECT 5 AS id, 100 AS sort UNION SELECT 7 AS id, 200 AS sort.
                subSql.append("SELECT $id AS id, ${groupSortList[i]} AS sort")
                // UNION goes only between rows, never after the last one.
                if (i < groupIdList.size - 1) {
                    subSql.append(" UNION ")
                }
                i++
            }
            var sub = subSql.toString()
            val updateSql = StringBuilder("UPDATE groups ")
            // Each groups row takes the sort of its matching id from the inline table, all in one
            // statement.
            updateSql.append("SET sort = (SELECT sort FROM (").append(sub).append(") WHERE id = groups.id) ")
            // Limits the update to the listed ids; without this, rows missing from the table would
            // get a NULL sort from the subquery.
            updateSql.append("WHERE EXISTS (SELECT id FROM (").append(sub).append(") WHERE id = groups.id) ")

            // Runs the raw SQL on the open helper's writable database rather than through
            // GroupDao.
            DocumentHolder.get().openHelper.writableDatabase.execSQL(updateSql.toString());
        })
    }

    @Throws(ClientDocSyncException::class, InterruptedException::class)
    fun dissolve(groupId: Long) {
        // The group's books are moved to group id 0 before the group is deleted, so none still
        // refer to the removed id.
        val groupBooks = BookManager.dao().queryIdByGroup(groupId)
        if (groupBooks.isNotEmpty()) {
            BookManager.moveToGroup(groupBooks, 0L)
        }
        // Deletes the sync document and, in its callback, the local row.
        WriterSync.manager().deleteDocument(groupId, OperateSingleDocumentEntity {
            dao().deleteById(groupId)
        })
    }

    fun createDocEntity(list: List<GroupPo>) {
        // Lists of up to 900 go to the DAO in one call. Longer lists are split by
        // Lists.splitListByCapacity with capacity 900 and written batch by batch.
        if (list.size <= 900) {
            createDocEntityBatch(list)
        } else {
            // splitListByCapacity takes an ArrayList, so any other list type is copied into one
            // first.
            val temp = if (list is ArrayList<GroupPo>) list else ArrayList(list)
            val batchList = Lists.splitListByCapacity(temp, 900)
            for (batch in batchList) {
                createDocEntityBatch(batch)
            }
        }
    }

    private fun createDocEntityBatch(list: List<GroupPo>) {
        dao().creates(list)
    }

    /**
     * Same chunking as createDocEntity, but it updates existing rows.
     */
    fun modifyDocEntity(list: List<GroupPo>) {
        if (list.size <= 900) {
            modifyDocEntityBatch(list)
        } else {
            val temp = if (list is ArrayList<GroupPo>) list else ArrayList(list)
            val batchList = Lists.splitListByCapacity(temp, 900)
            for (batch in batchList) {
                modifyDocEntityBatch(batch)
            }
        }
    }

    private fun modifyDocEntityBatch(list: List<GroupPo>) {
        dao().updates(list)
    }

    /**
     * Same chunking again, deleting rows by id.
     */
    fun deleteDocEntity(list: List<Long>) {
        if (list.size <= 900) {
            deleteDocEntityBatch(list)
        } else {
            val temp = if (list is ArrayList<Long>) list else ArrayList(list)
            val batchList = Lists.splitListByCapacity(temp, 900)
            for (batch in batchList) {
                deleteDocEntityBatch(batch)
            }
        }
    }

    private fun deleteDocEntityBatch(list: List<Long>) {
        dao().deleteByIdList(list)
    }
}
