/*
 * Keeps the writer's book records in the local database and pairs most writes with a WriterSync
 * document call, doing the local change inside that call's atom callback and tagging it with the
 * attribute marks that changed. Reads go straight to BookDao, which is fetched from DocumentHolder
 * on each call. The trash view works out the retention days left from the membership level and
 * purges expired books, and each purge cascades to the volume, chapter, setting and outline
 * managers. Sort values are spaced 100 apart above a group's current maximum. The last-write
 * marker lives both in the book row and in AppCache under "lastWrite".
 */
package com.weldalin.mogu.mvp.model.db.manage.reality

import com.weldalin.docsync.base.AttrMark
import com.weldalin.docsync.client.manage.DocumentModifyBatch
import com.weldalin.docsync.client.model.DocumentClient
import com.weldalin.docsync.client.model.OperateDocumentEntity
import com.weldalin.docsync.client.model.OperateSingleDocumentEntity
import com.weldalin.mogu.R
import com.weldalin.mogu.data.doo.AppConfig
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.po.writer.BookPo
import com.weldalin.mogu.data.pov.BookLatestChapterPov
import com.weldalin.mogu.data.pov.BookTrashPov
import com.weldalin.mogu.mvp.model.biz.writer.SyncConfig.Book
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.mvp.model.db.dao.BookDao
import com.weldalin.mogu.mvp.model.db.hold.DocumentHolder
import com.weldalin.mogu.mvp.model.db.manage.virtual.BookshelfManager
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.tool.util.Lists
import com.weldalin.mogu.tool.util.WriteUtil
import org.joda.time.DateTime
import org.joda.time.Days

object BookManager : Manager() {
    /**
     * The DAO is looked up again on every call rather than cached, so callers always reach
     * whatever database DocumentHolder currently holds.
     */
    fun dao(): BookDao = DocumentHolder.get().bookDao()

    //=======================================================================================================
    // 书架
    //=======================================================================================================

    fun getByBookshelf(groupId: Long): List<BookPo> = dao().listInBookshelf(groupId)

    //=======================================================================================================
    // 回收站
    //=======================================================================================================

    fun getByTrash(): List<BookTrashPov> {
        val books = dao().queryTrash()
        if (books.isNotEmpty()) {
            // Retention days by membership level: levels 1–3 keep trashed books 90 days, levels
            // 4–5 keep them 150, and anything else keeps them 3.
            val vip = Master.self().memberVip
            val payed = if (vip == 1 || vip == 2 || vip == 3) {
                90
            } else if (vip == 4 || vip == 5) {
                150
            } else 3
            val now = DateTime.now()
            val iterator = books.iterator()
            while (iterator.hasNext()) {
                val book = iterator.next()
                // Whole days since trashedAt, read as epoch millis. For example, a level-4 member
                // whose book was trashed 145 days ago gets surplus 150 − 145 = 5, shown as "剩余5天"
                // in the warning colour.
                val d = Days.daysBetween(DateTime(book.trashedAt), now).days
                val surplus = payed - d
                if (surplus > 0) {
                    book.timeStr = "剩余${surplus}天"
                    // Ten days or fewer left switches the label to the warning colour.
                    book.timeColor = if (surplus <= 10) Skins.color(R.color._warning) else Skins.color(R.color._explain1)
                    book.words = "字数：${WriteUtil.formatBookWords(ChapterManager.getWordTotalByBookId(book.bookId))}"
                } else {
                    // Expired books are deleted permanently, including their dependent data, while
                    // the list is being built. The iterator removal keeps them out of the returned
                    // list.
                    deleteFromTrash(book.bookId)
                    iterator.remove()
                }
            }
        }
        return books
    }

    // =======================================================================================================

    fun getBookName(bookId: Long): String = dao().getBookName(bookId)

    fun getBookInfo(bookId: Long): BookPo? = dao().queryBookInfo(bookId)

    fun getBookLatestChapter(bookId: Long): BookLatestChapterPov = dao().getBookLatestChapter(bookId)

    //创建作品
    fun create(name: String) {
        val book = AppConfig.getConfig().bookCover
        create(name, book, "")
    }

    //创建作品
    fun create(name: String, cover: String, intro: String): Long {
        // id is assigned only inside atom, so the value returned is whatever atom set before
        // createDocument returned, or 0 if it had not run.
        var id: Long = 0
        WriterSync.manager().createDocument(11, 0, object : OperateSingleDocumentEntity {
            override fun atom(client: DocumentClient) {
                val data = BookPo.create()
                id = client.cid
                data.id = id
                data.groupId = 0
                data.name = name
                // New books go into group 0, 100 above the highest sort already in that group.
                data.sort = BookshelfManager.getBookPlaceMaxSort(0) + 100
                data.cover = cover
                data.intro = intro
                data.trashedAt = 0
                data.fee = 0//默认不付费
                dao().create(data)
            }
        })
        return id
    }

    fun getBook(bookId: Long): BookPo = dao().getById(bookId)

    fun getQuickInput(bookId: Long): String = dao().getQuickInputById(bookId)

    fun modifyQuickInput(bookId: Long, quickInputStr: String) {
        return dao().updateQuickInputById(bookId, quickInputStr)
    }

    /**
     * dao().update writes the whole passed BookPo, so every other field in that object is stored
     * too, while only MARK_COVER is reported to sync. modifyName and modifyIntro follow the same
     * pattern.
     */
    fun modifyCover(book: BookPo, cover: String) {
        val configs: MutableList<AttrMark> = ArrayList()
        configs.add(Book.MARK_COVER)
        WriterSync.manager().modifyDocument(book.id, configs, object : OperateSingleDocumentEntity {
            override fun atom(client: DocumentClient) {
                book.cover = cover
                dao().update(book)
            }
        })
    }

    fun modifyName(book: BookPo, name: String) {
        val configs: MutableList<AttrMark> = ArrayList()
        configs.add(Book.MARK_NAME)
        WriterSync.manager().modifyDocument(book.id, configs, object : OperateSingleDocumentEntity {
            override fun atom(client: DocumentClient) {
                book.name = name
                dao().update(book)
            }
        })
    }

    fun modifyIntro(book: BookPo, intro: String) {
        val configs: MutableList<AttrMark> = ArrayList()
        configs.add(Book.MARK_INTRO)
        WriterSync.manager().modifyDocument(book.id, configs, object : OperateSingleDocumentEntity {
            override fun atom(client: DocumentClient) {
                book.intro = intro
                dao().update(book)
            }
        })
    }

    //将书移到到其它分组下
    fun moveToGroup(bookIdList: List<Long>, groupId: Long) {
        // The maximum sort of the target group is read before the books move, so the moved books
        // are placed after the books already in it.
        val max = BookshelfManager.getBookPlaceMaxSort(groupId)
        val batch = DocumentModifyBatch()
        val configs: MutableList<AttrMark> = ArrayList()
        configs.add(Book.MARK_GROUP_ID)
        for (id in bookIdList) {
            // Each book in the batch carries the new group id as the value of its MARK_GROUP_ID
            // change.
            batch.addDocumentModify(id, configs, groupId.toLong())
        }
        WriterSync.manager().modifyDocuments(batch, object : OperateDocumentEntity {
            override fun atom(clients: List<DocumentClient>) {
                dao().modifyGroupId(bookIdList, groupId)
            }
        })
        // i++ passes the old value, so incrementExact yields 1, 2, 3…. With max 500 and three
        // books the sorts become 600, 700 and 800. incrementExact throws ArithmeticException on
        // Int overflow instead of wrapping.
        var i = 0
        val booksSort =
            bookIdList.mapTo(ArrayList(bookIdList.size)) { Math.incrementExact(i++) * 100 + max }
        // Sorting runs as a second, separate sync batch after the group change.
        modifyBookSort(bookIdList, booksSort)
    }

    /**
     * 修改书籍排序。
     */
    fun modifyBookSort(bookIdList: List<Long>, bookSortList: List<Int>) {
        // Without this guard an empty list would produce an empty UNION subquery and invalid SQL.
        if (bookIdList.isEmpty()) return
        val batch = DocumentModifyBatch()
        val configs: MutableList<AttrMark> = ArrayList()
        configs.add(Book.MARK_SORT)
        for (id in bookIdList) {
            batch.addDocumentModify(id, configs)
        }
        WriterSync.manager().modifyDocuments(batch, object : OperateDocumentEntity {
            override fun atom(clients: List<DocumentClient>) {
                val subTableSQLBuild = StringBuilder()
                val iterator = bookIdList.iterator()
                var i = 0
                while (iterator.hasNext()) {
                    val id: Long = iterator.next()
                    // bookSortList is indexed by the same position as bookIdList, so it must be at
                    // least as long. For ids [7, 9] and sorts [100, 200] this builds "SELECT 7 AS
                    // id, 100 AS sort UNION SELECT 9 AS id, 200 AS sort".
                    subTableSQLBuild.append("SELECT ").append(id).append(" AS id, ").append(bookSortList[i]).append(" AS sort")
                    if (i < bookIdList.size - 1) {
                        subTableSQLBuild.append(" UNION ")
                    }
                    i++
                }
                val subTableSQL = subTableSQLBuild.toString()
                val sqlBuild = StringBuilder("UPDATE books SET ")
                // A correlated subquery looks up each row's new sort from the derived id/sort
                // table.
                sqlBuild.append("sort = (SELECT sort FROM (").append(subTableSQL).append(") WHERE id = books.id) ")
                // The EXISTS filter limits the update to the listed ids. Without it, every other
                // book's sort would be set to NULL by the empty subquery.
                sqlBuild.append("WHERE EXISTS (SELECT id FROM (").append(subTableSQL).append(") WHERE id = books.id) ")
                val sql = sqlBuild.toString()
                // The statement runs on the raw writable database, outside BookDao, but still
                // inside the sync atom.
                DocumentHolder.get().openHelper.writableDatabase.execSQL(sql)
            }
        })
    }

    //将书移进回收站
    fun putBookIntoTrash(bookId: Long) {
        putBookIntoTrash(arrayListOf(bookId))
    }

    //将书移进回收站
    fun putBookIntoTrash(bookIdList: List<Long>) {
        val batch = DocumentModifyBatch()
        val  configs =  arrayListOf(Book.MARK_TRASHED_AT)
        for (id in bookIdList) {
            batch.addDocumentModify(id, configs)
        }
        WriterSync.manager().modifyDocuments(batch, object : OperateDocumentEntity {
            override fun atom(clients: List<DocumentClient>) {
                // All books in the batch share a single timestamp, so they also expire from the
                // trash on the same day.
                val now = System.currentTimeMillis()
                dao().modifyTrashedAt(bookIdList, now)
            }
        })
    }

    //将书从回收站放回书架
    fun recoverFromTrash(bookId: Long) {
        val book = getBook(bookId)
        // The book gets a sort above its group's current maximum before its trash mark is changed,
        // so it reappears at the end of its group.
        val sort = BookshelfManager.getBookPlaceMaxSort(book.groupId) + 100
        modifyBookSort(listOf(bookId), listOf(sort))
        val configs = listOf(Book.MARK_TRASHED_AT)
        WriterSync.manager().modifyDocument(bookId, configs, object : OperateSingleDocumentEntity {
            override fun atom(client: DocumentClient) {
                // This uses the single-argument overload of modifyTrashedAt, unlike the
                // list-and-time form used when trashing.
                dao().modifyTrashedAt(bookId)
            }
        })
    }

    //删除作品
    fun deleteFromTrash(bookId: Long) {
        WriterSync.manager().deleteDocument(bookId, object : OperateSingleDocumentEntity {
            override fun atom(client: DocumentClient) {
                dao().deleteById(bookId)
            }
        })
        // Dependent data is removed after the sync delete, in the order volumes, chapters,
        // settings, outlines.
        VolumeManager.onBookDelete(bookId)
        ChapterManager.onBookDelete(bookId)
        SettingManager.onBookDelete(bookId)
        OutlineManager.onBookDelete(bookId)
    }

    fun markWriting(bookId: Long, volumeId: Long, chapterId: Long) {
        // The marker is stored as "volumeId:chapterId:millis". This write bypasses WriterSync, so
        // it is not reported as a document change.
        dao().modifyLastWrite(bookId, volumeId.toString() + ":" + chapterId + ":" + System.currentTimeMillis())
        AppCache.putLong("lastWrite", bookId)
    }

    fun cleanWriting(bookId: Long, volumeId: Long, vararg chapterIds: Long) {
        val writing = dao().getInLastWrite(bookId)
        if (writing != null) {
            // With no chapter ids, any marker in this volume is cleared. The trailing colon stops
            // volume 1 from matching a marker that starts with "12:".
            val clean = if (chapterIds.isEmpty()) {
                writing.startsWith("$volumeId:")
            } else {
                // The colon after the chapter id likewise stops chapter 4 from matching chapter
                // 42.
                chapterIds.any { e -> writing.startsWith(volumeId.toString() + ":" + e + ":") }
            }
            if (clean) {
                dao().modifyLastWrite(bookId, null)
                // The cache entry is dropped only when it points at this book, so a different
                // last-written book stays cached.
                if (bookId == AppCache.getLong("lastWrite")) {
                    AppCache.remove("lastWrite")
                }
                Events.postBookshelfRefresh()
            }
        }
    }

    val lastWriteBook: BookPo?
        /**
         * 获取最近编辑的作品。
         */
        get() {
            // 0 is treated as "no book recorded".
            val lastWriteBookId = AppCache.getLong("lastWrite")
            if (lastWriteBookId == 0L) {
                return null
            }
            var book = getBookInfo(lastWriteBookId)
            // A cached id is honoured only if the row still exists and still has a last-write
            // marker. Otherwise null is returned, although the cache entry is left in place.
            if (book != null && book.lastWrite != null) {
                return book
            }
            return null
        }

    // 创建作品文档。
    fun createDocEntity(list: List<BookPo>) {
        // Lists of up to 900 go to the DAO in one call. Larger lists are split into chunks of 900,
        // and each chunk is a separate DAO call.
        if (list.size <= 900) {
            createDocEntityBatch(list)
        } else {
            // splitListByCapacity takes an ArrayList, so any other List is copied first.
            val splitList = Lists.splitListByCapacity(if (list is ArrayList) list else ArrayList(list), 900)
            for (data in splitList) {
                createDocEntityBatch(data)
            }
        }
    }

    // 创建作品文档。
    private fun createDocEntityBatch(list: List<BookPo>) {
        dao().creates(list)
    }

    fun modifyDocEntity(list: List<BookPo>) {
        if (list.size <= 900) {
            modifyDocEntityBatch(list)
        } else {
            val splitList = Lists.splitListByCapacity(if (list is ArrayList) list else ArrayList(list), 900)
            for (data in splitList) {
                modifyDocEntityBatch(data)
            }
        }
    }

    // 修改作品文档。
    private fun modifyDocEntityBatch(list: List<BookPo>) {
        dao().updates(list)
    }

    // 删除作品文档。
    fun deleteDocEntity(list: List<Long>) {
        if (list.size <= 900) {
            deleteDocEntityBatch(list)
        } else {
            val splitList = Lists.splitListByCapacity(if (list is ArrayList) list else ArrayList(list), 900)
            for (data in splitList) {
                deleteDocEntityBatch(data)
            }
        }
    }

    // 删除作品文档。
    private fun deleteDocEntityBatch(list: List<Long>) {
        dao().deleteByIdList(list)
    }

    /**
     *  修改作品收费标准
     */
    fun changeBookFee(bookId: Long, fee: Float) {
        val configs: MutableList<AttrMark> = ArrayList()
        configs.add(Book.MARK_FEE)
        WriterSync.manager().modifyDocument(bookId, configs, object : OperateSingleDocumentEntity {
            override fun atom(client: DocumentClient) {
                // The fee is stored as an Int in hundredths. toInt drops the fraction rather than
                // rounding, so 12.345 is stored as 1234.
                dao().modifyFee(bookId, (fee * 100).toInt())
            }
        })
    }
}
