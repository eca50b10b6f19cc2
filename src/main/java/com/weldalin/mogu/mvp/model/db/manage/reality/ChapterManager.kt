/*
 * Keeps local chapter rows and their sync documents in step, mostly pairing each change with a
 * WriterSync call whose atom callback runs the matching database write through ChapterDao or raw
 * SQL on the writable database. After most writes the full-text index is updated through
 * FullTextSearchManager, and content changes also record a ChapterSnapshot. Chapter order within a
 * volume is kept in a sort column spaced in steps of 100, so inserting by anchor renumbers the
 * volume first. Listing the trash also works out how many days each chapter has left from the
 * member level and purges expired ones. The DocEntity methods write rows and the index in chunks
 * without any sync call.
 */
package com.weldalin.mogu.mvp.model.db.manage.reality

import com.sellarel.reader.model.IBookChapter
import com.sellarel.reader.model.IBookChapterMark
import com.weldalin.docsync.base.AttrMark
import com.weldalin.docsync.base.exception.DocSyncException
import com.weldalin.docsync.client.exception.ClientDocSyncException
import com.weldalin.docsync.client.manage.DocumentModifyBatch
import com.weldalin.docsync.client.model.DocumentClient
import com.weldalin.docsync.client.model.OperateDocumentEntity
import com.weldalin.docsync.client.model.OperateSingleDocumentEntity
import com.weldalin.mogu.R
import com.weldalin.mogu.data.doo.ChapterSnapshot
import com.weldalin.mogu.data.po.writer.ChapterPo
import com.weldalin.mogu.data.pov.ChapterConflictIndexPov
import com.weldalin.mogu.data.vo.ChapterConflictVo
import com.weldalin.mogu.data.vo.ChapterTrashVo
import com.weldalin.mogu.mvp.model.biz.writer.SyncConfig
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.cache.AppCacheHolder
import com.weldalin.mogu.mvp.model.db.dao.ChapterDao
import com.weldalin.mogu.mvp.model.db.hold.DocumentHolder
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.tool.util.Lists
import org.joda.time.DateTime
import org.joda.time.Days
import kotlin.math.absoluteValue

/**
 * 章节管理
 */
object ChapterManager : Manager() {

    /**
     * The DAO is fetched from DocumentHolder.get() on every call rather than held in a field.
     */
    fun dao(): ChapterDao = DocumentHolder.get().chapterDao()

    /**
     * The default false selects queryInContents; true selects queryInContentsDesc.
     */
    fun getChapterInContents(bookId: Long, orderByDesc: Boolean = false): List<ChapterPo> {
        return if (orderByDesc) {
            dao().queryInContentsDesc(bookId)
        } else {
            dao().queryInContents(bookId)
        }
    }

    /** 预览可以看的章节 ID **/
    fun getChapterContentsInBookPreview(bookId: Long): MutableList<IBookChapterMark> {
        // The DAO result is cast, not copied, so the caller receives the DAO's own list object.
        return dao().getChapterIdInBookPreview(bookId) as MutableList<IBookChapterMark>
    }

    fun getBookPreviewChapterVo(chapterIdList: List<Long>): MutableList<IBookChapter> {
        return dao().getBookPreviewChapterVo(chapterIdList) as MutableList<IBookChapter>
    }

    fun queryIdInVolumeRelease(releaseVolumeId: Long): List<Long> {
        // Delegates to queryIdInVolumeReleaseWithTrashed, a name that differs from this method's
        // own.
        return dao().queryIdInVolumeReleaseWithTrashed(releaseVolumeId)
    }

    /** 获取分卷最后一章的排序 */
    fun getEndSortInVolume(volumeId: Long) = dao().queryMaxSort(volumeId)

    /** 获取分卷最后一章 */
    fun getChapterInVolumeEnd(volumeId: Long) = dao().queryChapterInVolumeEnd(volumeId)

    /**
     * 章节回收站查询（支持升序/降序切换）
     * <p>
     * 根据缓存中的排序配置查询回收站中的章节列表，
     * 升序或降序取决于 [AppCacheHolder.chapterTrashOrderByAsc]
     * <p>
     * 同时检查过期章节（超过回收站保留期的章节自动彻底删除，并同步到远程）
     *
     * @param bookId 作品ID
     * @return 回收站章节列表
     */
    @Throws(ClientDocSyncException::class, InterruptedException::class)
    fun getChapterTrashList(bookId: Long): List<ChapterTrashVo> {
        // The order is read from AppCacheHolder on every call, so a changed setting applies on the
        // next query.
        val list = if (AppCacheHolder.getChapterTrashOrderByAsc()) {
            dao().listChapterTrashByBookIdAsc(bookId)
        } else {
            dao().listChapterTrashByBookId(bookId)
        }
        // An empty trash skips the member lookup and any purge.
        if (list.isNotEmpty()) {
            val vip = Master.self().memberVip
            // Retention days by memberVip: 1 or 2 give 30, 3 gives 60, 4 gives 90, 5 gives 150,
            // and any other value, including 0, gives 3.
            val day = when (vip) {
                1, 2 -> 30
                3 -> 60
                4 -> 90
                5 -> 150
                else -> 3
            }
            val now = DateTime.now()
            var expireChapterIdList: MutableList<Long>? = null
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val vo = iterator.next()
                // Whole days between trashedAt (epoch millis) and now; e.g. with memberVip 3 and a
                // chapter trashed 55 days ago, o = 60 - 55 = 5, so it shows the warning color and
                // "剩余5天".
                val d = Days.daysBetween(DateTime(vo.trashedAt), now)
                val o = day - d.days
                if (o > 0) {
                    // Ten or fewer days left uses the warning color, more than ten uses _explain1.
                    vo.timeColor = if (o <= 10) {
                        Skins.color(R.color._warning)
                    } else {
                        Skins.color(R.color._explain1)
                    }
                    vo.timeStr = "剩余${o}天"
                } else {
                    // When o is 0 or less (e.g. 60 days in with a 60-day allowance) the chapter is
                    // removed from the returned list, so callers never see it, and queued for
                    // deletion; this needs the DAO list to be mutable.
                    iterator.remove()
                    // Allocated lazily so the delete call below happens only when at least one
                    // chapter expired.
                    if (expireChapterIdList == null) {
                        expireChapterIdList = ArrayList()
                    }
                    expireChapterIdList.add(vo.id)
                }
            }
            if (expireChapterIdList != null) {
                // Deletes the expired documents in sync; the atom removes the rows and index
                // entries through the list overload of deleteChapter, in chunks of 900.
                WriterSync.manager().deleteDocuments(expireChapterIdList, object : OperateDocumentEntity {
                    override fun atom(list: MutableList<DocumentClient>) {
                        deleteChapter(expireChapterIdList!!)
                    }
                })
            }
        }
        return list
    }

    fun getChapterInfo(chapterId: Long): ChapterPo? {
        return dao().queryChapterInfo(chapterId)
    }

    fun getChapterConflictIndex(conflicts: List<DocumentClient>): List<ChapterConflictIndexPov> {
        // Presized to the conflict count; each conflict contributes its cid as a chapter id.
        val documentIds = ArrayList<Long>(conflicts.size)
        for (conflict in conflicts) {
            documentIds.add(conflict.cid)
        }
        return dao().queryChapterConflictIndex(documentIds)
    }

    fun getWordTotalByBookId(bookId: Long): Int {
        return dao().getWordTotalByBookId(bookId)
    }

    /**
     * 创建章节
     * <p>
     * 在指定分卷末尾新增章节，自动同步到远程并更新全文索引
     *
     * @param volumeId        分卷ID
     * @param title           章节标题
     * @param content         章节内容
     * @param wordCount       字数
     */
    @Throws(DocSyncException::class, InterruptedException::class)
    fun create(volumeId: Long, title: String, content: String, wordCount: Int) {
        // Resolves the book of the volume and passes a null anchor, so the chapter is appended
        // after the current maximum sort.
        create(VolumeManager.dao().getBookId(volumeId), volumeId, title, content, wordCount, null)
    }

    /**
     * 创建章节
     *
     * @param anchorChapterId 锚点章节ID，传 null 表示插入到末尾；
     *                        正数表示插入到该章节之后，负数表示插入到该章节之前。
     * @return 新建章节的 ID
     */
    @Throws(DocSyncException::class, InterruptedException::class)
    fun create(bookId: Long, volumeId: Long, title: String, content: String, wordCount: Int, anchorChapterId: Long? = null): Long {
        // Assigned exactly once on either branch: max + 100 when appending, or a slot opened by
        // renumbering when an anchor is given.
        val sort: Int
        if (anchorChapterId == null) {
            sort = dao().queryMaxSort(volumeId) + 100
        } else {
            val chapterIdList: ArrayList<Long>
            val chapterSortList: ArrayList<Int>
            // Walks the volume's chapters in DAO order, giving them 100, 200, 300... and leaving a
            // 100 gap at the anchor; with A=100, B=200, C=300 and anchor +B the new sort is 300
            // and C moves to 400, while with anchor -B the new sort is 200 and B and C move to 300
            // and 400.
            dao().listIdSortByVolumeId(volumeId).also {
                val capacity = it.size + 1
                chapterIdList = ArrayList(capacity)
                chapterSortList = ArrayList(capacity)
                var finalSort = 0
                var nextSort = 0
                for (po in it) {
                    nextSort += 100
                    // The anchor's sign only selects before or after; its absolute value is the
                    // chapter id compared.
                    if (anchorChapterId.absoluteValue == po.id) {
                        if (anchorChapterId < 0) {
                            finalSort = nextSort
                            // Before-insert: the anchor itself and everything after it move up one
                            // step immediately.
                            nextSort += 100
                        } else {
                            // 正插入章节(生成 sort 后 nextSort 应始终增加 100 目的将后续所有章节往后移动一个最小单位)
                            finalSort = nextSort + 100
                        }
                    }
                    // Only chapters whose stored sort differs from the computed one are queued,
                    // keeping the batch small.
                    if (po.sort != nextSort) {
                        chapterIdList.add(po.id)
                        chapterSortList.add(nextSort)
                    }
                    // After-insert: finalSort is one step ahead here only at the anchor, so this
                    // bumps nextSort once and every later chapter shifts by 100; if no chapter
                    // matches, finalSort stays 0 and the volume is just renumbered.
                    if (finalSort > nextSort) {
                        nextSort += 100
                    }
                }
                // Sent before the new chapter exists, so the gap is in place when it is created;
                // an empty list returns at once.
                modifyChapterSort(chapterIdList, chapterSortList)
                sort = finalSort
            }
        }
        val po = ChapterPo()
        // The row is filled inside atom with the cid of the new document, and po.id is read
        // afterwards for the snapshot, the index and the return value.
        WriterSync.manager().createDocument(13, volumeId, object : OperateSingleDocumentEntity {
            override fun atom(local: DocumentClient) {
                po.id = local.cid
                po.bookId = bookId
                po.volumeId = volumeId
                po.title = title
                po.sort = sort
                po.content = content
                po.wordCount = wordCount
                // trashedAt 0 marks a chapter as not trashed, the same value recoverChapter
                // writes.
                po.trashedAt = 0
                po.createdAt = System.currentTimeMillis()
                po.updatedAt = po.createdAt
                dao().create(po)
            }
        })
        ChapterSnapshot.create(po.id, content)
        FullTextSearchManager.createChapterFts(po)
        return po.id
    }

    /**
     * 修改
     */
    @Throws(ClientDocSyncException::class, InterruptedException::class)
    fun modify(chapterId: Long, title: String?, content: String?, wordCount: Int?) {
        // A mark is added only for each non-null argument; if all three are null the method
        // returns with no sync call and no write.
        val attrMarks = ArrayList<AttrMark>(4)
        if (title != null) {
            attrMarks.add(SyncConfig.Chapter.MARK_TITLE)
        }
        if (content != null) {
            attrMarks.add(SyncConfig.Chapter.MARK_CONTENT)
        }
        if (wordCount != null) {
            attrMarks.add(SyncConfig.Chapter.MARK_WORD_COUNT)
        }
        if (attrMarks.isEmpty()) {
            return
        }
        // updatedAt is always marked, so any real change also moves the timestamp.
        attrMarks.add(SyncConfig.Chapter.MARK_UPDATED_AT)
        WriterSync.manager().modifyDocument(chapterId, attrMarks, object : OperateSingleDocumentEntity {
            override fun atom(local: DocumentClient) {
                var i = 0
                // One slot per mark (including updatedAt) plus one for the id; title and content
                // alone give 3 marks, 4 args and "UPDATE chapters SET title = ?, content = ?,
                // updatedAt = ? WHERE id = ?".
                val args = arrayOfNulls<Any>(attrMarks.size + 1)
                val sql = StringBuilder("UPDATE chapters SET ")
                if (title != null) {
                    sql.append("title = ?, ")
                    args[i++] = title
                }
                if (content != null) {
                    sql.append("content = ?, ")
                    args[i++] = content
                }
                if (wordCount != null) {
                    sql.append("wordCount = ?, ")
                    args[i++] = wordCount
                }
                // updatedAt is always the last SET column and carries no comma, so the ", " left
                // by earlier columns always stays valid.
                sql.append("updatedAt = ? ")
                args[i++] = System.currentTimeMillis()
                sql.append("WHERE id = ?")
                args[i] = chapterId
                DocumentHolder.get().openHelper.writableDatabase.execSQL(sql.toString(), args)
            }
        })
        // A snapshot is taken only when content changed; the index gets null for each field that
        // was not passed.
        if (content != null) {
            ChapterSnapshot.create(chapterId, content)
        }
        FullTextSearchManager.updateChapterFts(chapterId, null, null, title, content)
    }

    @Throws(ClientDocSyncException::class, InterruptedException::class)
    fun modifyChapterSort(chapterIdList: List<Long>, chapterSortList: List<Int>, chapterVolumeIdList: List<Long>? = null) {
        // More than 500 ids are split into chunks, each of which re-enters this method.
        if (chapterIdList.size > 500) {
            modifyChapterSortBatch(chapterIdList, chapterSortList, chapterVolumeIdList)
            return
        }
        // An empty list returns before any batch or sync call.
        if (chapterIdList.isEmpty()) return
        val batch = DocumentModifyBatch()
        var i = 0
        // The three lists are parallel by index; when volume ids are given each entry also marks
        // MARK_VOLUME_ID and carries the new volume id.
        if (chapterVolumeIdList != null) {
            // 如传递了跨分卷排序这改变排序的同时也得改变其分卷
            for (chapterId in chapterIdList) {
                batch.addDocumentModify(chapterId, arrayListOf(SyncConfig.Chapter.MARK_VOLUME_ID, SyncConfig.Chapter.MARK_SORT), chapterVolumeIdList[i++])
            }
        } else {
            for (chapterId in chapterIdList) {
                batch.addDocumentModify(chapterId, arrayListOf(SyncConfig.Chapter.MARK_SORT))
            }
        }
        WriterSync.manager().modifyDocuments(batch, object : OperateDocumentEntity {
            override fun atom(local: MutableList<DocumentClient>) {
                var i = 0
                val idSortBuilder = StringBuilder()
                if (chapterVolumeIdList != null) {
                    for (documentId in chapterIdList) {
                        // Builds an inline table of literal rows, e.g. ids 7 and 9 with sorts 200
                        // and 300 give "SELECT 7 AS id, 200 AS sort UNION SELECT 9 AS id, 300 AS
                        // sort"; the same text is reused in each subquery below.
                        idSortBuilder.append("SELECT $documentId AS id, ${chapterVolumeIdList[i]} AS volumeId, ${chapterSortList[i]} AS sort")
                        if (i < chapterIdList.size - 1) {
                            idSortBuilder.append(" UNION ")
                        }
                        i++
                    }
                } else {
                    for (documentId in chapterIdList) {
                        idSortBuilder.append("SELECT $documentId AS id, ${chapterSortList[i]} AS sort")
                        if (i < chapterIdList.size - 1) {
                            idSortBuilder.append(" UNION ")
                        }
                        i++
                    }
                }
                val idSort = idSortBuilder.toString()
                val sql = StringBuilder("UPDATE chapters SET ")
                if (chapterVolumeIdList != null) {
                    sql.append("volumeId = (SELECT volumeId FROM (").append(idSort).append(") WHERE id = chapters.id), ")
                }
                sql.append("sort = (SELECT sort FROM (").append(idSort).append(") WHERE id = chapters.id) ")
                // Limits the update to listed ids; without it every other chapter would have its
                // sort set to NULL by the unmatched subquery.
                sql.append("WHERE EXISTS (SELECT id FROM (").append(idSort).append(") WHERE id = chapters.id) ")
                DocumentHolder.get().openHelper.writableDatabase.execSQL(sql.toString())
            }
        })
        // The index is touched only when chapters change volume, passing each one's new volume id.
        if (chapterVolumeIdList != null) {
            val content = StringBuilder()
            i = 0
            for (chapterId in chapterIdList) {
                FullTextSearchManager.updateChapterFts(chapterId, null, chapterVolumeIdList[i++], null, null, content)
            }
        }
    }

    @Throws(ClientDocSyncException::class, InterruptedException::class)
    private fun modifyChapterSortBatch(chapterIdList: List<Long>, chapterSortList: List<Int>, chapterVolumeIdList: List<Long>?) {
        // All three lists are split with the same capacity, so chunk i of each stays aligned by
        // index.
        val chapterIdList = Lists.splitListByCapacity(chapterIdList, 500)
        val chapterSortList = Lists.splitListByCapacity(chapterSortList, 500)
        val chapterVolumeIdList = if (chapterVolumeIdList != null) Lists.splitListByCapacity(chapterVolumeIdList, 500) else null
        for (i in 0 until chapterIdList.size) {
            modifyChapterSort(chapterIdList[i], chapterSortList[i], chapterVolumeIdList?.get(i))
        }
    }

    /** 移入回收站 */
    @Throws(ClientDocSyncException::class, InterruptedException::class)
    fun trashChapter(chapterId: Long) {
        trashChapters(arrayListOf(chapterId))
        FullTextSearchManager.deleteChapterFts(chapterId)
    }

    /** 移入回收站（支持批量） */
    @Throws(ClientDocSyncException::class, InterruptedException::class)
    fun trashChapters(chapterIdList: List<Long>, trashedAt: Long = System.currentTimeMillis()) {
        // One mark list is shared by every entry in the batch.
        val batch = DocumentModifyBatch()
        val list = arrayListOf(SyncConfig.Chapter.MARK_TRASHED_AT)
        for (chapterId in chapterIdList) {
            batch.addDocumentModify(chapterId, list)
        }
        WriterSync.manager().modifyDocuments(batch, object : OperateDocumentEntity {
            override fun atom(local: MutableList<DocumentClient>) {
                val idJoin = StringBuilder()
                var i = 0
                for (chapterId in chapterIdList) {
                    // Builds a UNION of literal ids; the post-increment compares before counting,
                    // so no UNION follows the last id.
                    idJoin.append("SELECT $chapterId AS id")
                    if (i++ < chapterIdList.size - 1) {
                        idJoin.append(" UNION ")
                    }
                }
                val idStr = idJoin.toString()
                val sql = StringBuilder("UPDATE chapters SET ")
                // The default timestamp is taken once per call, so every chapter in the batch gets
                // the same trashedAt.
                sql.append("trashedAt = $trashedAt ")
                sql.append("WHERE EXISTS (SELECT id FROM (").append(idStr).append(") WHERE id = chapters.id) ")
                DocumentHolder.get().openHelper.writableDatabase.execSQL(sql.toString())
            }
        })
        FullTextSearchManager.deleteChapterFts(chapterIdList)
    }

    @Throws(ClientDocSyncException::class, InterruptedException::class)
    fun trashChapterByVolumeId(volumeId: Long, trashedAt: Long = System.currentTimeMillis()) {
        // An empty volume returns before any sync call.
        val chapterIds = dao().listIdByVolumeId(volumeId)
        if (chapterIds.isEmpty()) return
        val batch = DocumentModifyBatch()
        val marks = arrayListOf(SyncConfig.Chapter.MARK_TRASHED_AT)
        for (id in chapterIds) {
            batch.addDocumentModify(id, marks)
        }
        WriterSync.manager().modifyDocuments(batch, object : OperateDocumentEntity {
            override fun atom(local: MutableList<DocumentClient>) {
                // A single update by volume id writes trashedAt to the volume's chapters instead
                // of listing ids.
                dao().updateTrashByVolumeId(volumeId, trashedAt)
            }
        })
        FullTextSearchManager.deleteChapterFts(chapterIds)
    }

    fun optChapter(chapterId: Long): ChapterPo? {
        return dao().getById(chapterId)
    }

    /**
     * 根据章节ID获取章节详情
     *
     * @param chapterId 章节ID
     * @return 章节详情 PO
     */
    fun getChapter(chapterId: Long): ChapterPo {
        // Same query as optChapter but declared non-null.
        return dao().getById(chapterId)
    }

    fun getChapterTrashed(chapterId: Long): ChapterPo {
        return dao().getByIdTrashed(chapterId)
    }

    /**
     * 恢复章节
     * <p>
     * 从回收站恢复一个章节，清除 trashedAt 标记，同时同步到远程。
     * <p>
     * 分卷处理：如果章节所属的分卷已不存在，同时将该分卷移出回收站。
     *
     * @param chapterId 章节ID
     * @param volumeId  章节所属分卷ID，用于检查分卷是否仍存在
     * @see #deleteChapter(Long, Long) 彻底删除（联动）
     */
    @Throws(ClientDocSyncException::class, InterruptedException::class)
    fun recoverChapter(chapterId: Long, volumeId: Long) {
        WriterSync.manager().modifyDocument(chapterId, arrayListOf(SyncConfig.Chapter.MARK_TRASHED_AT), object : OperateSingleDocumentEntity {
            override fun atom(local: DocumentClient) {
                // Clearing trashedAt to 0 moves the chapter out of the trash.
                dao().updateTrashById(chapterId, 0)
            }
        })
        // 分卷不存在时一并恢复分卷
        if (!VolumeManager.dao().existById(volumeId)) {
            WriterSync.manager().modifyDocument(volumeId, arrayListOf(SyncConfig.Volume.MARK_TRASHED_AT), object : OperateSingleDocumentEntity {
                override fun atom(local: DocumentClient) {
                    VolumeManager.dao().updateTrashById(volumeId, 0)
                }
            })
        }
        // The index entry is rebuilt from the row read through getByIdTrashed.
        FullTextSearchManager.createChapterFts(getChapterTrashed(chapterId))
    }

    /**
     * 彻底删除章节（联动分卷）
     * <p>
     * 先彻底删除章节，再检查分卷是否还有已删除章节，
     * 如果没有则同步删除该分卷
     *
     * @param chapterId 章节ID
     * @param volumeId  章节所属分卷ID
     * @see #deleteChapter(Long) 彻底删除
     */
    @Throws(ClientDocSyncException::class, InterruptedException::class)
    fun deleteChapter(chapterId: Long, volumeId: Long) {
        deleteChapter(chapterId)
        // Once the volume has no chapters left per existByVolumeIdTrashed, the volume's document
        // and row are deleted as well.
        if (!dao().existByVolumeIdTrashed(volumeId)) {
            WriterSync.manager().deleteDocument(volumeId, object : OperateSingleDocumentEntity{
                override fun atom(local: DocumentClient) {
                    VolumeManager.dao().deleteById(volumeId)
                }
            })
        }
    }

    @Throws(DocSyncException::class, InterruptedException::class)
    fun resolveConflict(chapterId: Long, keepServer: Boolean, vo: ChapterConflictVo) {
        WriterSync.manager().resolveConflict(chapterId, keepServer, object : OperateSingleDocumentEntity {
            override fun atom(local: DocumentClient) {
                // Each field takes the server value only when keepServer is true and that server
                // value is non-null; otherwise the local value from vo is kept, e.g. keepServer
                // with a null serverTitle keeps vo.title.
                dao().updateContentByResolveConflict(
                    chapterId,
                    if (vo.serverTitle != null && keepServer) vo.serverTitle else vo.title,
                    if (vo.serverContent != null && keepServer) vo.serverContent else vo.content,
                    if (vo.serverWordCount != null && keepServer) vo.serverWordCount else vo.wordCount,
                    if (vo.serverUpdatedAt != null && keepServer) vo.serverUpdatedAt else vo.updatedAt,
                )
            }
        })
    }

    @Throws(ClientDocSyncException::class, InterruptedException::class)
    fun deleteChapter(chapterId: Long) {
        // The row is deleted inside the sync call's atom and the index entry is removed
        // afterwards.
        WriterSync.manager().deleteDocument(chapterId, object : OperateSingleDocumentEntity {
            override fun atom(local: DocumentClient) {
                dao().deleteById(chapterId)
            }
        })
        FullTextSearchManager.deleteChapterFts(chapterId)
    }

    /**
     * This overload makes no sync call; it only removes rows and index entries, as inside the atom
     * in getChapterTrashList.
     */
    fun deleteChapter(chapterIdList: List<Long>) {
        deleteDocEntity(chapterIdList)
    }

    @Throws(ClientDocSyncException::class, InterruptedException::class)
    internal fun onBookDelete(bookId: Long) {
        // Ids are listed first so their documents can be deleted, then one DAO call removes the
        // rows for the book.
        val list = dao().listIdDependBookDelete(bookId)
        WriterSync.manager().deleteDocuments(list, object : OperateDocumentEntity{
            override fun atom(local: MutableList<DocumentClient>) {
                dao().dependBookDelete(bookId)
            }
        })
    }

    /**
     * 公用：生成文档
     */
    fun createDocEntity(list: List<ChapterPo>) {
        // Up to 900 entries are written in one batch; larger lists are split by capacity 900,
        // reusing the list when it is already an ArrayList and copying it otherwise.
        if (list.size <= 900) {
            createDocEntityBatch(list)
        } else {
            for (batch in Lists.splitListByCapacity(list as? ArrayList ?: ArrayList(list), 900)) {
                createDocEntityBatch(batch)
            }
        }
    }

    private fun createDocEntityBatch(list: List<ChapterPo>) {
        // Rows are inserted before their index entries are created.
        dao().creates(list)
        FullTextSearchManager.createChapterFts(list)
    }

    /**
     * 公用：修改文档
     */
    fun modifyDocEntity(list: List<ChapterPo>) {
        if (list.size <= 900) {
            modifyDocEntityBatch(list)
        } else {
            for (batch in Lists.splitListByCapacity(list as? ArrayList ?: ArrayList(list), 900)) {
                modifyDocEntityBatch(batch)
            }
        }
    }

    private fun modifyDocEntityBatch(list: List<ChapterPo>) {
        // Rows are updated before their index entries.
        dao().update(list)
        FullTextSearchManager.updateChapterFts(list)
    }

    fun deleteDocEntity(list: List<Long>) {
        if (list.size <= 900) {
            deleteDocEntityBatch(list)
        } else {
            for (batch in Lists.splitListByCapacity(list as? ArrayList ?: ArrayList(list), 900)) {
                deleteDocEntityBatch(batch)
            }
        }
    }

    private fun deleteDocEntityBatch(list: List<Long>) {
        // Rows are deleted before their index entries.
        dao().deleteByIdList(list)
        FullTextSearchManager.deleteChapterFts(list)
    }

    fun getProblemData(): List<ChapterPo> {
        return dao().findProblemData()
    }

    @Throws(ClientDocSyncException::class, InterruptedException::class)
    fun removeProblemData(documentId: Long) {
        // Deletes the document in sync and removes its row inside the atom; no index entry is
        // touched here.
        WriterSync.manager().deleteDocument(documentId, object : OperateSingleDocumentEntity{
            override fun atom(local: DocumentClient) {
                dao().deleteById(documentId)
            }
        })
    }
}
