/*
 * Declares the contract for one trashed chapter's detail screen: the view supplies the chapter id
 * and can close itself, while the presenter recovers or deletes that chapter.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.chapter

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.ChapterTrashDetailVo

interface ChapterTrashDetailContract {
    interface View : BaseView<ChapterTrashDetailVo> {
        val chapterId: Long
        fun finish()
    }

    abstract class Presenter : BasePresenter<View, ChapterTrashDetailVo>() {
        abstract fun recoverChapter(vo: ChapterTrashDetailVo)
        abstract fun deleteChapter(vo: ChapterTrashDetailVo)
    }
}
