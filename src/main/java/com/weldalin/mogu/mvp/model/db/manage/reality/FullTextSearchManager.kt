/*
 * Maintains the full-text search tables chapterFts and noteFts and runs queries against them.
 * Inserts and updates are built as raw SQL strings, with text passed through SqlKit.escape, and
 * run with execSQL on the FTS holder's writable database. Deletes and searches go through the FTS
 * DAOs. Every write method catches its own exception and passes it to onError, so callers never
 * see a failure. makeChapterFtsByBookId is the only asynchronous path: it pages through a book's
 * chapters on mPool and feeds each page to createChapterFts.
 */
package com.weldalin.mogu.mvp.model.db.manage.reality

import com.elvishew.xlog.XLog
import com.weldalin.mogu.data.po.fts.ChapterFtsPo
import com.weldalin.mogu.data.po.fts.NoteFtsPo
import com.weldalin.mogu.data.po.writer.ChapterPo
import com.weldalin.mogu.data.po.writer.NotePo
import com.weldalin.mogu.mvp.model.db.dao.ChapterFtsDao
import com.weldalin.mogu.mvp.model.db.dao.NoteFtsDao
import com.weldalin.mogu.mvp.model.db.hold.FullTextSearchHolder
import com.weldalin.mogu.tool.util.Lists
import com.weldalin.mogu.tool.util.SqlKit
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object FullTextSearchManager : Manager() {
    /**
     * A cached pool starts threads as needed, so calls to makeChapterFtsByBookId for several books
     * run in parallel instead of queuing.
     */
    private val mPool: ExecutorService = Executors.newCachedThreadPool()
    private fun chapterFtsDao(): ChapterFtsDao = FullTextSearchHolder.instance.chapterFtsDao()

    private fun noteFtsDao(): NoteFtsDao = FullTextSearchHolder.instance.noteFtsDao()

    fun createChapterFts(chapter: ChapterPo) {
        val list = Lists.newList(chapter)
        createChapterFts(list)
    }

    fun createChapterFts(chapters: List<ChapterPo>) {
        try {
            val sb = StringBuilder()
            // The row values are positional (bookId, volumeId, chapterId, title, content), so
            // their order must match the chapterFts column order.
            sb.append("INSERT INTO chapterFts VALUES ")
            chapters.forEachIndexed { index, po ->
                sb.append("(")
                val bookId: Long = po.bookId
                sb.append(bookId).append(", ")
                val volumeId: Long = po.volumeId
                sb.append(volumeId).append(", ")
                sb.append(po.id).append(", ")
                sb.append("'").append(SqlKit.escape(po.title)).append("', ")
                // Only content can be written as NULL; title is always quoted.
                if (po.content == null) {
                    sb.append("NULL")
                } else {
                    sb.append("'").append(SqlKit.escape(po.content)).append("'")
                }
                sb.append(")")
                // Rows are comma-separated and the last one ends with a semicolon, e.g. two
                // chapters give "(…),(…);". An empty list leaves no row tuples, so execSQL throws
                // and the error only reaches onError.
                if (index < chapters.size - 1) {
                    sb.append(",")
                } else {
                    sb.append(";")
                }
            }
            val sql = sb.toString()
            FullTextSearchHolder.instance.openHelper.writableDatabase.execSQL(sql)
        } catch (e: Exception) {
            onError(e)
        }
    }

    fun makeChapterFtsByBookId(bookId: Long) {
        // Returns at once; the task walks pages of 5000 chapters: index 1 reads offset 0, index 2
        // reads offset 5000, and so on until the first empty page.
        mPool.submit(Runnable {
            var index = 0
            do {
                index++
                val offset = (index - 1) * 5000
                val list = ChapterManager.dao().listInMakeChapterFts(bookId, 5000, offset)
                if (list.isEmpty()) {
                    break
                }
                // Each page is one multi-row INSERT; a failure is logged inside createChapterFts
                // and the loop moves on to the next page.
                createChapterFts(list)
            } while (true)
        })
    }

    fun updateChapterFts(
        chapterId: Long,
        bookId: Long?,
        volumeId: Long?,
        title: String?,
        content: String?,
        sb: StringBuilder = StringBuilder()
    ) {
        try {
            // Clearing at the start lets the list overload pass one builder that is reused for
            // every chapter, each of which still runs its own statement.
            if (sb.isNotEmpty()) {
                // 上次遗留的SQL丢弃了
                sb.clear()
            }
            sb.append("UPDATE chapterFts SET")
            if (bookId != null) {
                sb.append(" bookId = " + bookId + ",")
            }
            if (volumeId != null) {
                sb.append(" volumeId = " + volumeId + ",")
            }
            if (title != null) {
                sb.append(" title = '" + SqlKit.escape(title) + "',")
            }
            if (content != null) {
                sb.append(" content = '" + SqlKit.escape(content) + "',")
            }
            // Each present field ends with a comma, and only the last one is removed. Example:
            // bookId 3, volumeId 4, others null gives "UPDATE chapterFts SET bookId = 3, volumeId
            // = 4 WHERE chapterId = 7".
            if (sb[sb.length - 1] == ',') {
                sb.deleteCharAt(sb.length - 1)
            }
            sb.append(" WHERE chapterId = " + chapterId)
            FullTextSearchHolder.instance.openHelper.writableDatabase.execSQL(sb.toString())
        } catch (e: Exception) {
            onError(e)
        }
    }

    fun updateChapterFts(chapters: List<ChapterPo>) {
        val sb = StringBuilder()
        for (po in chapters) {
            updateChapterFts(po.id, po.bookId, po.volumeId, po.title, po.content, sb)
        }
    }

    fun deleteChapterFts(chapterId: Long) {
        try {
            chapterFtsDao().deleteByChapterId(chapterId)
        } catch (e: Exception) {
            onError(e)
        }
    }

    fun deleteChapterFts(chapterIdList: List<Long>) {
        // One DAO call per id, each with its own catch, so a failing id does not stop the rest.
        chapterIdList.forEach { deleteChapterFts(it) }
    }

    fun createNoteFts(note: NotePo) {
        val list = Lists.newList(note)
        createNoteFts(list)
    }

    fun createNoteFts(notes: List<NotePo>) {
        try {
            val sb = StringBuilder()
            sb.append("INSERT INTO noteFts VALUES ")
            notes.forEachIndexed { index, po ->
                sb.append("(")
                sb.append(po.id).append(", ")
                if (po.content == null) {
                    sb.append("NULL")
                } else {
                    sb.append("'").append(SqlKit.escape(po.content)).append("'")
                }
                sb.append(")")
                if (index < notes.size - 1) {
                    sb.append(",")
                } else {
                    sb.append(";")
                }
            }
            val sql = sb.toString()
            FullTextSearchHolder.instance.openHelper.writableDatabase.execSQL(sql)
        } catch (e: Exception) {
            onError(e)
        }
    }

    fun updateNoteFts(noteId: Long, content: String) {
        try {
            val sql = "UPDATE noteFts SET content = '" + SqlKit.escape(content) + "' WHERE noteId = " + noteId
            FullTextSearchHolder.instance.openHelper.writableDatabase.execSQL(sql)
        } catch (e: Exception) {
            onError(e)
        }
    }

    fun updateNoteFts(notes: List<NotePo>) {
        for (po in notes) {
            // Notes with null content are skipped, so their FTS row keeps its previous text.
            if (po.content != null) {
                updateNoteFts(po.id, po.content)
            }
        }
    }

    fun deleteNoteFts(noteId: Long) {
        try {
            noteFtsDao().deleteByNoteId(noteId)
        } catch (e: Exception) {
            onError(e)
        }
    }

    fun deleteNoteFts(noteIdList: List<Long>) {
        noteIdList.forEach { deleteNoteFts(it) }
    }

    fun searchChapterFromVolume(volumeId: Long, text: String, page: Int, size: Int): List<ChapterFtsPo.Search> {
        // page is 1-based and becomes the offset size * (page - 1); page 3 with size 20 skips 40
        // rows.
        return chapterFtsDao().searchChapterContentByVolumeId(volumeId, text, size, size * (page - 1))
    }

    fun searchChapterFromBook(bookId: Long, text: String, page: Int, size: Int): List<ChapterFtsPo.Search> {
        return chapterFtsDao().searchChapterContentByBookId(bookId, text, size, size * (page - 1))
    }

    fun searchNoteContent(text: String, page: Int, size: Int): List<NoteFtsPo> {
        return noteFtsDao().searchNoteContent(text, size, (page - 1) * size)
    }

    fun searchNoteIdByNoteContent(text: String, page: Int, size: Int): List<Long> = noteFtsDao().searchNoteIdByNoteContent(text, size, (page - 1) * size)

    private fun onError(e: Exception) {
        // Logs only; the exception is not rethrown, so the write simply leaves the FTS table
        // unchanged.
        XLog.e("FullTextSearchManager", e)
    }
}
