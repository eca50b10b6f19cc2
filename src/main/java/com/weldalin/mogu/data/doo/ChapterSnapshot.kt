/*
 * Creates, pages and deletes chapter text snapshots with raw SQL, spreading rows over ten tables
 * chosen by chapter id.
 */
package com.weldalin.mogu.data.doo

import androidx.sqlite.db.SimpleSQLiteQuery
import com.elvishew.xlog.XLog
import com.weldalin.mogu.data.po.app.ChapterSnapshotPo
import com.weldalin.mogu.mvp.model.db.hold.ChapterSnapshotHolder
import com.weldalin.mogu.tool.util.SqlKit

/**
 * 章节快照数据管理
 */
object ChapterSnapshot {
    // Read on each use: the holder is reopened for each logged-in user.
    private val db get() = ChapterSnapshotHolder.instance

    fun create(chapterId: Long, content: String) {
        try {
            val time = System.currentTimeMillis()
            // Values go in table column order: time, chapterId, content; the content is passed
            // through SqlKit.escape before being placed between quotes.
            val sql = "INSERT INTO ${table(chapterId)} VALUES ($time, $chapterId, '${SqlKit.escape(content)}')"
            db.openHelper.writableDatabase.execSQL(sql)
        } catch (e: Exception) {
            // Only create catches failures; listSnapshot and clearSnapshot let exceptions reach
            // the caller.
            onError(e)
        }
    }

    /**
     * @param page 页码 1,2,3
     * @param size 页长
     */
    fun listSnapshot(chapterId: Long, page: Int, size: Int): List<ChapterSnapshotPo> {
        val sql = "SELECT * FROM ${table(chapterId)} WHERE chapterId == $chapterId " +
                "ORDER BY time DESC LIMIT $size offset ${(page - 1) * size}"
        return db.dao().listQuery(SimpleSQLiteQuery(sql))
    }

    fun clearSnapshot(chapterId: Long) {
        val sql = "DELETE FROM ${table(chapterId)} WHERE chapterId == $chapterId"
        db.openHelper.writableDatabase.execSQL(sql)
    }

    /**
     * Uses the last digit of the id, so chapter 1234 maps to snapshot5.
     */
    private fun table(chapterId: Long) = "snapshot${chapterId % 10 + 1}"

    private fun onError(e: Exception) {
        XLog.e("ChapterSnapshot", e)
    }
}
