/*
 * Declares the MVP contract for the chapter snapshot screen: the presenter loads a chapter's
 * title, pages its saved snapshots, restores one over the chapter or clears them, and answers
 * through the view.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.snapshot

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.dto.ChapterHistoryDto
import com.weldalin.mogu.data.vo.ChapterSnapshotInfoVo

interface ChapterSnapshotContract {

    interface View : BaseView<Any> {
        fun showChapterInfo(vo: ChapterSnapshotInfoVo)

        fun showChapterHistory(list: List<ChapterHistoryDto>)

        /**
         * Shared success callback for both restoring a snapshot and clearing the snapshots.
         */
        fun callbackOverrideChapter()
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun getChapterInfo(chapterId: Long)

        abstract fun getChapterHistory(chapterId: Long, pageNo: Int)

        abstract fun overrideChapter(chapterId: Long, history: ChapterHistoryDto)

        abstract fun cleanChapter(chapterId: Long)
    }
}
