/*
 * Contract for the chapter conflict screen: the presenter loads a chapter's two versions and
 * resolves them, and reports back to the view through showChapter and callbackResolveConflict.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.conflict

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.ChapterConflictVo
import com.weldalin.mogu.mvp.view.action.ActivityAction

interface ChapterConflictContract {
    interface View : BaseView<Any>, ActivityAction {
        fun showChapter(vo: ChapterConflictVo)
        /**
         * Called once a resolution has been stored. It carries no data.
         */
        fun callbackResolveConflict()
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        /**
         * 获取章节数据
         */
        abstract fun getChapter(chapterId: Long)
        /**
         * 解决冲突
         */
        abstract fun resolveConflict(vo: ChapterConflictVo, keepServer: Boolean)
    }
}
