/*
 * Drives the detail screen for one trashed chapter. onInit loads the chapter by the view's
 * chapterId, wraps it in ChapterTrashDetailVo and fills in how many days of its retention period
 * remain, based on the member's VIP level. recoverChapter and deleteChapter each pass the
 * chapter's id and volumeId to ChapterManager through FastTask.runIO and close the view on
 * success, or forward the error while the presenter is active.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.chapter

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.vo.ChapterTrashDetailVo
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import org.joda.time.DateTime
import org.joda.time.Days
import kotlin.math.abs

class ChapterTrashDetailPresenter : ChapterTrashDetailContract.Presenter() {
    override fun onInit(initAsync: Boolean): ChapterTrashDetailVo {
        val po = ChapterManager.getChapterTrashed(mView.chapterId)
        val vo = ChapterTrashDetailVo(po)
        val vipId = Master.self().memberVip
        // Days a trashed chapter is kept, by membership level
        val days = when (vipId) {
            // Levels 1 and 2 share 30 days; any level outside 1 to 5 falls to the else branch of 3
            // days.
            1, 2 -> 30
            3 -> 60
            4 -> 90
            5 -> 150
            else -> 3
        }

        // For example at level 3 with the chapter trashed 10 full days ago, 60 - 10 gives a label
        // of 50 days remaining; at the default level after 5 days, 3 - 5 is clamped to 0.
        val trashTime = DateTime(po.trashedAt)
        // daysBetween counts whole elapsed days, so a chapter trashed 23 hours ago still counts as
        // 0 days.
        val second = Days.daysBetween(trashTime, DateTime.now())
        // coerceAtLeast keeps the shown number from going negative.
        vo.timeStr = "剩余${(days - second.days).coerceAtLeast(0)}天"
        return vo
    }

    override fun recoverChapter(vo: ChapterTrashDetailVo) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // The chapter's volumeId is passed along with its id; deleteChapter passes the
                // same pair.
                ChapterManager.recoverChapter(vo.id, vo.volumeId)
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive()) {
                    // On success the detail screen closes itself instead of refreshing.
                    mView.finish()
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) {
                    mView.fail(error, info)
                }
            }
        }, mView)

    }

    override fun deleteChapter(vo: ChapterTrashDetailVo) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                ChapterManager.deleteChapter(vo.id, vo.volumeId)
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive()) {
                    mView.finish()
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) {
                    mView.fail(error, info)
                }
            }
        }, mView)
    }
}
