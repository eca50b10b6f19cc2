/*
 * Implements the chapter snapshot presenter by wrapping each request in a FastTask whose task()
 * body reads or writes chapter data through ChapterManager and ChapterSnapshot. The result goes to
 * a FastTask.Result passed to runIO together with mView. Each result callback touches mView only
 * while isActive() holds, so a view that has gone away receives nothing. Only the history request
 * brackets its work with the loading dialog.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.snapshot

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.doo.ChapterSnapshot
import com.weldalin.mogu.data.dto.ChapterHistoryDto
import com.weldalin.mogu.data.event.EventRefreshChapter
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.vo.ChapterSnapshotInfoVo
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager
import com.weldalin.mogu.tool.util.WriteUtil

class ChapterSnapshotPresenter : ChapterSnapshotContract.Presenter() {

    override fun getChapterInfo(chapterId: Long) {
        object : FastTask<ChapterSnapshotInfoVo>() {
            override fun task(): ChapterSnapshotInfoVo {
                // The !! turns a missing chapter into a NullPointerException inside task() instead
                // of letting a null reach ChapterSnapshotInfoVo.
                val po = ChapterManager.getChapterInfo(chapterId)!!
                return ChapterSnapshotInfoVo(po.id, po.title)
            }
        }.runIO(object : FastTask.Result<ChapterSnapshotInfoVo>() {
            override fun success(vo: ChapterSnapshotInfoVo) {
                if (isActive()) mView.showChapterInfo(vo)
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) mView.fail(error, info)
            }
        }, mView)
    }

    override fun getChapterHistory(chapterId: Long, pageNo: Int) {
        object : FastTask<List<ChapterHistoryDto>>() {
            override fun task(): List<ChapterHistoryDto> {
                // Requests pageNo with a fixed page size of 20, then maps each stored snapshot to
                // a DTO carrying its time and content.
                val list = ChapterSnapshot.listSnapshot(chapterId, pageNo, 20)
                val newList = mutableListOf<ChapterHistoryDto>()
                for (po in list) {
                    newList.add(ChapterHistoryDto().apply {
                        sid = ""
                        createTime = po.time
                        content = po.content
                    })
                }
                return newList
            }
        }.runIO(object : FastTask.Result<List<ChapterHistoryDto>>() {
            // start and stop bracket this query with the loading dialog.
            override fun start() { showDialog() }
            override fun success(list: List<ChapterHistoryDto>) {
                if (isActive()) mView.showChapterHistory(list)
            }
            override fun fail(error: Throwable, info: String) {
                if (isActive()) mView.fail(error, info)
            }
            override fun stop() {
                hideDialog()
            }
        }, mView)
    }

    override fun overrideChapter(chapterId: Long, history: ChapterHistoryDto) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // Writes the snapshot text back as the chapter body, passing null for the title
                // argument and a word count computed from that same text so the two stay
                // consistent.
                ChapterManager.modify(chapterId, null, history.content, WriteUtil.wordsCount(history.content))
                // Posted after modify so that listeners reloading chapterId read the restored
                // content.
                Events.post(EventRefreshChapter(chapterId))
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive()) mView.callbackOverrideChapter()
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) mView.fail(error, info)
            }
        }, mView)
    }

    override fun cleanChapter(chapterId: Long) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // Clears the chapter's stored snapshots; success reuses callbackOverrideChapter,
                // so the view handles a clear the same way as a restore.
                ChapterSnapshot.clearSnapshot(chapterId)
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive()) mView.callbackOverrideChapter()
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) mView.fail(error, info)
            }
        }, mView)
    }
}
