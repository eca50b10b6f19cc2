/*
 * Drives the chapter history screen: chapter info and overrides run as background FastTasks, while
 * history pages come from the write API as an Rx stream mapped through ChapterHistoryMapper. Every
 * result callback checks isActive() before touching mView, dropping results that arrive once it is
 * false.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.history

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish2
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.dto.ChapterHistoryDto
import com.weldalin.mogu.data.vo.ChapterHistoryInfoVo
import com.weldalin.mogu.mvp.model.api.Api

class ChapterHistoryPresenter : ChapterHistoryContract.Presenter() {
    override fun getChapterInfo(chapterId: Long) {
        ChapterInfoTask(chapterId).runIO(object : FastTask.Result<ChapterHistoryInfoVo>() {
            override fun success(vo: ChapterHistoryInfoVo) {
                if (isActive()) mView.showChapterInfo(vo)
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) mView.fail(error, info)
            }
        }, mView)
    }

    override fun getChapterHistory(chapterSid: String?, pageNo: Int) {
        // A null sid skips the request and shows an empty list at once, without the isActive check
        // or the loading dialog.
        if (chapterSid == null) {
            mView.showChapterHistory(emptyList())

        } else {
            // lifecycle wraps the request before mapping, and the subscriber shows a dialog on
            // start and hides it on stop.
            lifecycle(Api.write().getChapterHistory(chapterSid, pageNo))
                    .map(ChapterHistoryMapper)
                    .subscribe(Api.get().subscriber(object : ApiFinish2<List<ChapterHistoryDto>>() {
                        override fun start() = showDialog()

                        override fun success(list: List<ChapterHistoryDto>) {
                            if (isActive()) mView.showChapterHistory(list)
                        }

                        override fun fail(error: Throwable, info: String) {
                            if (isActive()) mView.fail(error, info)
                        }

                        override fun stop() = hideDialog()
                    }))
        }
    }

    override fun overrideChapter(chapterId: Long, history: ChapterHistoryDto) {
        OverrideChapterTask(chapterId, history).runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                // The view receives no data here; OverrideChapterTask announces the change through
                // EventRefreshChapter.
                if (isActive()) mView.callbackOverrideChapter()
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) mView.fail(error, info)
            }
        }, mView)
    }
}
