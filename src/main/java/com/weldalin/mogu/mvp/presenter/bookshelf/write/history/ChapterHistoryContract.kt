/*
 * Defines the chapter history screen's contract: the presenter loads chapter info, pages history
 * versions and overrides a chapter, answering each through one matching view callback.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.history

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.dto.ChapterHistoryDto
import com.weldalin.mogu.data.vo.ChapterHistoryInfoVo

interface ChapterHistoryContract {
    interface View : BaseView<Any> {
        fun showChapterInfo(vo: ChapterHistoryInfoVo)
        fun showChapterHistory(list: List<ChapterHistoryDto>)
        fun callbackOverrideChapter()  // 覆盖章节完成
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun getChapterInfo(chapterId: Long)
        /**
         * chapterSid may be null; the presenter then shows an empty list.
         */
        abstract fun getChapterHistory(chapterSid: String?, pageNo: Int)
        abstract fun overrideChapter(chapterId: Long, history: ChapterHistoryDto)
    }
}
