/*
 * Keeps book volumes in the local database through VolumeDao and pairs each user-facing change
 * with a WriterSync.manager() call. Each such call receives attribute marks or document ids and a
 * callback whose atom method performs the actual row change. Creating a volume at an anchor first
 * renumbers the book's volumes in steps of 100 through modifyVolumeSort, then inserts the new row
 * at the gap left for it. Releasing and trashing a volume also change its chapters through
 * ChapterManager before the volume itself is changed. The DocEntity methods write incoming volume
 * rows straight to the DAO in batches of 900, without going through WriterSync.
 */
package com.weldalin.mogu.mvp.model.db.manage.reality

import com.weldalin.docsync.base.AttrMark
import com.weldalin.docsync.client.exception.ClientDocSyncException
import com.weldalin.docsync.client.manage.DocumentModifyBatch
import com.weldalin.docsync.client.model.DocumentClient
import com.weldalin.docsync.client.model.OperateDocumentEntity
import com.weldalin.docsync.client.model.OperateSingleDocumentEntity
import com.weldalin.mogu.data.po.writer.VolumePo
import com.weldalin.mogu.data.vo.VolumeManageVo
import com.weldalin.mogu.mvp.model.biz.writer.SyncConfig
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.db.dao.VolumeDao
import com.weldalin.mogu.mvp.model.db.hold.DocumentHolder
import com.weldalin.mogu.tool.util.Lists
import kotlin.math.absoluteValue

/**
 * 卷管理器
 *
 * 处理`创建/修改/删除/移动/回收站中一个或多个`的同步、关联数据修改的逻辑
 */
object VolumeManager: Manager() {

    /**
     * The DAO is fetched from DocumentHolder on every call rather than kept in a field.
     */
    fun dao(): VolumeDao = DocumentHolder.get().volumeDao()

    /* —————————————————————————————————————————— 查询 —————————————————————————————————————————— */

    fun getVolume(volumeId: Long): VolumePo = dao().getById(volumeId)

    /** 目录中的卷（需要加载章节用到） */
    fun getVolumeInContents(bookId: Long, orderByDesc: Boolean = false): List<VolumePo> = if (orderByDesc) dao().queryInContentsDesc(bookId) else dao().queryInContents(bookId)

    /** 书籍管理中的卷（目录中及垃圾桶中的卷）*/
    fun getVolumeInManage(bookId: Long): List<VolumeManageVo> = dao().getInManage(bookId)

    /** 目录中最后一个卷 */
    fun getInContentsEnd(bookId: Long): VolumePo? = dao().queryInContentsEnd(bookId)

    /** 查询多个 volume 的名称 */
    fun getVolumeNameByVolumeId(volumeIdList: Collection<Long>): List<VolumePo> = dao().getVolumeNameById(volumeIdList)

    /* —————————————————————————————————————————— 操作 —————————————————————————————————————————— */

    /**
     * 创建卷
     *
     * 卷的插入方式（volumeId表示现存的卷）：
     * - [-0]代表有序的插入在[volumeId]之前，在其相邻的[前]插入
     * - [+0]代表有序的插入在[volumeId]之后，在其相邻的[后]插入
     * - 参数[anchorVolumeId]可以为null，插入结果近似于[+0]形式插入（即，末尾添加）
     *
     * 由于当操作为[-0]时，需要先完成新节点的插入，再完成重新排序。但完成重新排序之后，如何
     * 知道最新插入卷的sort？因此在计算sort时仅把其他卷向后排，当找到插入点时记录新卷sort
     */
    fun createVolume(bookId: Long, name: String, intro: String, anchorVolumeId: Long? = null): Long {
        // 插入位置的sort，order计算结果
        val sort: Int
        // 末尾添加
        if (anchorVolumeId == null) {
            // Appending puts the new volume 100 past the book's highest sort, so a maximum of 300
            // gives the new volume 400.
            val maxSort = dao().getMaxSortByBookId(bookId)
            sort = maxSort + 100
        }
        // 插入在某个卷
        else {
            // The sign of anchorVolumeId picks the side (negative means before, positive means
            // after), and its absolute value is the volume id that is matched.
            val volumeWriteList = getVolumeInContents(
                    bookId
            )
            
            val volumeIdList: MutableList<Long> = ArrayList(volumeWriteList.size + 1)
            val volumeSortList: MutableList<Int> = ArrayList(volumeWriteList.size + 1)
            // If no volume in the contents matches the anchor id, insertSort stays 0 and the new
            // volume is created with sort 0.
            var insertSort = 0
            var i = 0
            // Trace with volumes A, B, C and anchor -B: A gets 100, B hits the anchor at i=200, so
            // insertSort=200 and B moves to 300, and C gets 400. With anchor +B: A gets 100, B
            // keeps 200 and insertSort=300, the check below then pushes i to 300, and C gets 400.
            for (volume in volumeWriteList) {
                i += 100
                // 找到插入点，记录
                if (anchorVolumeId.absoluteValue == volume.id) {
                    insertSort = if (anchorVolumeId < 0) { // 负数 为 插入这个卷之前
                        val insert = i
                        i += 100
                        insert
                    }
                    else { // 正数 为 插入这个卷之后
                        i + 100
                    }
                }
                // 判断 sort 信息正确性
                if (volume.sort == null || volume.sort != i) {
                    volumeIdList.add(volume.id)
                    volumeSortList.add(i)
                }
                // 若 insertSort > i，说明重排序会覆盖倒插入点sort，因此 i+100 以避免覆盖
                if (insertSort > i) {
                    i += 100
                }
            }
            // 修改卷的顺序
            modifyVolumeSort(volumeIdList, volumeSortList)
            sort = insertSort
        }
        // 创建卷
        return createVolume(bookId, name, intro, sort)
    }

    /**
     * The new row's id comes from client.cid inside atom, so the returned id is set only if atom
     * has run by the time createDocument returns. trashedAt starts at 0, whereas trashVolume
     * writes a timestamp there.
     */
    fun createVolume(bookId: Long, name: String, intro: String, sort: Int) : Long {
        val bookNew = VolumePo()
        // 插入本地
        WriterSync.manager().createDocument(
                12,
                bookId,
                object : OperateSingleDocumentEntity {
                    override fun atom(client: DocumentClient) {
                        bookNew.id = client.cid
                        bookNew.bookId = bookId
                        bookNew.name = name
                        bookNew.sort = sort
                        bookNew.intro = intro
                        bookNew.trashedAt = 0L
                        // 添加到卷表中
                        dao().create(bookNew)
                    }
                }
        )
        return bookNew.id
    }

    /** 为书籍创建一个默认的卷 */
    fun createDefaultVolume(bookId: Long): Long {
        // No anchor is passed, so the default volume is appended after the book's last volume.
        return createVolume(
                bookId,
                "默认卷",
                ""
        )
    }

    /* —————————————————————————————————————————— 修改 —————————————————————————————————————————— */

    /**
     * 修改卷的信息
     * @param name 新的卷名（如果不需要修改传null）
     * @param intro 新的卷简介（如果不需要修改传null）
     */
    fun modifyVolume(volumeId: Long, name: String?, intro: String?) {
        // 注：同步修改是以属性为标记进行的，先构建要修改的列表
        val volumeAttrMarkList : MutableList<AttrMark> = ArrayList(2) // 一般修改名称、简介且两个都修改，因此初始化2
        // The marks follow the same null checks as the SQL built in atom below, so only the
        // columns actually written are reported as changed.
        if (name != null) {
            volumeAttrMarkList.add(SyncConfig.Volume.MARK_NAME)
        }
        if (intro != null) {
            volumeAttrMarkList.add(SyncConfig.Volume.MARK_INTRO)
        }
        // 修改卷
        WriterSync.manager().modifyDocument(
                volumeId,
                volumeAttrMarkList,
                object : OperateSingleDocumentEntity {
                    override fun atom(client: DocumentClient) {
                        // The array holds one slot per marked column plus one for the id. Starting
                        // i at -1 lets ++i fill slot 0 first, and the bound values stay in the
                        // same order as the placeholders.
                        val objects = arrayOfNulls<Any>(volumeAttrMarkList.size + 1)
                        val volumeSqlSb = StringBuilder("UPDATE volumes SET ")
                        var i = -1
                        if (name != null) {
                            volumeSqlSb.append(" name = ?,")
                            objects[++i] = name
                        }
                        if (intro != null) {
                            volumeSqlSb.append(" intro = ?,")
                            objects[++i] = intro
                        }
                        // Each SET clause ends in a comma, so the last one is trimmed before the
                        // WHERE clause is appended.
                        if (volumeSqlSb[volumeSqlSb.length - 1] == ',') {
                            volumeSqlSb.deleteCharAt(volumeSqlSb.length - 1)
                        }
                        volumeSqlSb.append(" WHERE id = ?")
                        objects[++i] = volumeId
                        DocumentHolder.get().openHelper.writableDatabase.execSQL(
                                volumeSqlSb.toString(),
                                objects
                        )
                    }
                }
        )
    }

    /** 仅修改卷的排序 */
    fun modifyVolumeSort(volumeIdList: List<Long>, volumeSortList: List<Int>) {
        // An empty list returns before any batch or SQL is built, which is the usual case when
        // createVolume finds every sort already correct.
        if (volumeIdList.isEmpty()) return
        val volumeSyncModifyEntityList = DocumentModifyBatch()
        // A single list holding only the sort mark is shared by every volume in the batch.
        val volumeAttrMarks = arrayListOf<AttrMark>(SyncConfig.Volume.MARK_SORT)
        for (volumeId in volumeIdList) {
            volumeSyncModifyEntityList.addDocumentModify(
                    volumeId,
                    volumeAttrMarks
            )
        }
        // 顺序 可能不止修改一下就可满足，可能连带其他数据也需要被处理
        WriterSync.manager().modifyDocuments(
                volumeSyncModifyEntityList,
                object : OperateDocumentEntity {
                    override fun atom(clients: List<DocumentClient>) {
                        // An inline table of id/sort pairs is built. For ids [5, 7] and sorts
                        // [300, 400] it becomes "SELECT 5 AS id, 300 AS sort UNION SELECT 7 AS id,
                        // 400 AS sort". volumeSortList is indexed in parallel, so it needs at
                        // least as many entries as volumeIdList.
                        val valuesSqlSb = StringBuilder()
                        var i = 0
                        // 构造成一张SQL表作为参数
                        // 最终形成：
                        // SELECT cid AS id, sort AS sort UNION
                        // SELECT cid AS id, sort AS sort UNION ...
                        for (volumeId in volumeIdList) {
                            valuesSqlSb.append("SELECT " + volumeId + " AS id, " + volumeSortList[i] + " AS sort")
                            if (i < volumeIdList.size - 1) {
                                valuesSqlSb.append(" UNION ")
                            }
                            i++
                        }
                        val valuesSql = valuesSqlSb.toString()
                        val reorderSqlSb = StringBuilder("UPDATE volumes SET ")
                        // 更新sort属性，此处只修改sort
                        reorderSqlSb.append("sort = (SELECT sort FROM (").append(valuesSql).append(") WHERE id = volumes.id) ")
                        // Without this EXISTS filter, the correlated subquery would set sort to
                        // NULL on every volume that is not in the list.
                        reorderSqlSb.append("WHERE EXISTS (SELECT id FROM (").append(valuesSql).append(") WHERE id = volumes.id) ")
                        DocumentHolder.get().openHelper.writableDatabase.execSQL(
                                reorderSqlSb.toString()
                        )
                    }
                }
        )
    }

    /**
     * 释放卷（移除卷中所有章节）
     */
    fun releaseVolume(releaseVolumeId: Long, targetVolumeId: Long) {
        // 释放的章节，应该插入目标卷的什么位置
        var sort = ChapterManager.getEndSortInVolume(targetVolumeId)
        // sort 需要递增，因此保留一份 sort 到新建章节列表中
        val chapterReleaseIdList: List<Long> = ChapterManager.queryIdInVolumeRelease(releaseVolumeId)
        val chapterSortList: MutableList<Int> = ArrayList(chapterReleaseIdList.size)
        val chapterVolumeIdList: MutableList<Long> = ArrayList(chapterReleaseIdList.size)
        // Each released chapter gets the next step after the target volume's end sort, so an end
        // sort of 500 and three chapters give 600, 700 and 800, all in targetVolumeId.
        for (ignore in chapterReleaseIdList) {
            sort += 100
            chapterSortList.add(sort)
            chapterVolumeIdList.add(targetVolumeId)
        }
        // 修改章节归属的卷
        ChapterManager.modifyChapterSort(chapterReleaseIdList, chapterSortList, chapterVolumeIdList)
        // 删除被释放的卷
        WriterSync.manager().deleteDocument(
                releaseVolumeId,
                object : OperateSingleDocumentEntity {
                    // The chapters have already been moved out by modifyChapterSort, so only the
                    // now-empty volume row is removed here.
                    override fun atom(client: DocumentClient) {
                        dao().deleteById(releaseVolumeId)
                    }
                }
        )
    }

    /**
     * 移除卷到回收站
     *
     * 若卷为空，则移除到永久删除
     */
    @Throws(ClientDocSyncException::class, InterruptedException::class)
    fun trashVolume(volumeId: Long) {
        // A volume that still has chapters is soft-deleted together with them, and an empty one is
        // deleted outright.
        if (ChapterManager.dao().countByVolumeId(volumeId) > 0) { // 卷下有章节，执行软删除
            // One timestamp is shared, so the chapters and the volume carry the same trashedAt
            // value.
            val now = System.currentTimeMillis()
            // 卷下的章节变为垃圾桶章节
            ChapterManager.trashChapterByVolumeId(volumeId, now)
            // 同步软删除
            WriterSync.manager().modifyDocument(
                    volumeId,
                    arrayListOf<AttrMark>(SyncConfig.Volume.MARK_TRASHED_AT),
                    object : OperateSingleDocumentEntity {
                        override fun atom(client: DocumentClient) {
                            dao().updateTrashById(volumeId, now)
                        }
                    }
            )
        } else { // 卷下无章节，执行永久删除
            // An empty volume leaves no chapters behind, so it is removed through a sync delete
            // instead of being marked trashed.
            WriterSync.manager().deleteDocument(
                    volumeId,
                    object : OperateSingleDocumentEntity {
                        override fun atom(client: DocumentClient) {
                            dao().deleteById(volumeId)
                        }
                    }
            )
        }
    }

    /** 卷是否存在
     * @param trash 是否在垃圾桶中查找
     */
    fun exist(volumeId: Long, trash: Boolean): Boolean = if (trash) dao().existTrash(volumeId) else dao().exist(volumeId)

    /* —————————————————————————————————————————— 免疫 —————————————————————————————————————————— */

    /** 书籍删除，关联数据处理 */
    @Throws(ClientDocSyncException::class, InterruptedException::class)
    internal fun onBookDelete(bookId: Long) {
        // 需要删除的卷ID列表
        val volumeIdList = dao().listIdDependBookDelete(bookId)
        // 先执行按书籍删除卷
        WriterSync.manager().deleteDocuments(
            volumeIdList,
            object : OperateDocumentEntity {
                // The ids are listed before this call because the rows are removed by bookId here,
                // after which they could no longer be looked up.
                override fun atom(clients: List<DocumentClient>) {
                    dao().dependBookDelete(bookId)
                }
            }
        )
    }

    /* ————————————————————————————————————————— 同步 ————————————————————————————————————————— */

    /**
     * 根据DocEntity创建卷
     * 超过900条时分批创建
     */
    fun createDocEntity(refs: List<VolumePo>) {
        // Lists of up to 900 go to the DAO in one call, and longer lists are split into batches of
        // 900 capacity that are written one after another.
        if (refs.size <= 900) { // 创建单个批次
            createDocEntityBatch(refs)
        } else {
            // 分割列表
            val refsBatch = Lists.splitListByCapacity(refs as? ArrayList<VolumePo> ?: ArrayList(refs), 900)
            for (batch in refsBatch) {
                createDocEntityBatch(batch)
            }
        }
    }

    private fun createDocEntityBatch(refs: List<VolumePo>) {
        dao().creates(refs)
    }

    /**
     *  根据DocEntity修改卷
     *  超过900条时分批修改
     */
    fun modifyDocEntity(refs: List<VolumePo>) {
        // Same 900-row batching as createDocEntity, applied to updates.
        if (refs.size <= 900) { // 修改单个批次
            modifyDocEntityBatch(refs)
        } else {
            // 分割列表
            val refsBatch = Lists.splitListByCapacity(refs as? ArrayList<VolumePo> ?: ArrayList(refs), 900)
            for (batch in refsBatch) {
                modifyDocEntityBatch(batch)
            }
        }
    }

    private fun modifyDocEntityBatch(refs: List<VolumePo>) {
        dao().updates(refs)
    }

    /**
     * 根据docId删除卷（硬删除）
     * 超过900条时分批删除
     */
    fun deleteDocEntity(idList: List<Long>) {
        // Same 900 batching, applied to hard deletes by id.
        if (idList.size <= 900) { // 删除单个批次
            deleteDocEntityBatch(idList)
        } else {
            // 分割列表
            val idListBatch = Lists.splitListByCapacity(idList as? ArrayList<Long> ?: ArrayList(idList), 900)
            for (batch in idListBatch) {
                deleteDocEntityBatch(batch)
            }
        }
    }

    private fun deleteDocEntityBatch(idList: List<Long>) {
        dao().deleteByIdList(idList)
    }

    /* ————————————————————————————————————————— 异常处理 ————————————————————————————————————————— */

    /* 查询有问题的卷数据 */
    fun getProblemData(): List<VolumePo> = dao().findProblemData()

    /**
     * A single problem volume is removed through a sync delete, with the row deletion done inside
     * atom, in the same way trashVolume handles an empty volume.
     */
    @Throws(ClientDocSyncException::class, InterruptedException::class)
    fun removeProblemData(documentId: Long) {
        // 执行删除卷
        WriterSync.manager().deleteDocument(
            documentId,
            object : OperateSingleDocumentEntity {
                override fun atom(client: DocumentClient) {
                    // 执行删除卷
                    dao().deleteById(documentId)
                }
            }
        )
    }
}
