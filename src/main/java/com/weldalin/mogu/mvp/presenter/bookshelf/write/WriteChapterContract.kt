/*
 * Declares the contract between a chapter-writing screen and its presenter: the abstract presenter
 * loads, saves and deletes a chapter and handles fee and quick-input requests, while the view
 * receives the results through its callbacks.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.doo.WriteChapter
import com.weldalin.mogu.data.doo.WriteContext
import com.weldalin.mogu.mvp.view.action.ActivityAction

interface WriteChapterContract {
    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun getWriteChapter(writeContext: WriteContext)
        /**
         * afterSave defaults to null, so callers that need no follow-up action can omit it.
         */
        abstract fun saveChapter(updateFromUser: Boolean, afterSave: (() -> Unit)? = null)
        abstract fun deleteChapter()
        abstract fun changeFunWriteFee(fee: Float)
        abstract fun getQuickInput()
        abstract fun createQuickInput(quickInputList: MutableList<String>, text: String)
    }

    /**
     * The view uses Any as its BaseView type argument, matching the Any in the presenter's
     * BasePresenter<View, Any>.
     */
    interface View : BaseView<Any>, ActivityAction {
        fun updateWriteChapter(error: String)
        fun updateConflict()
        fun showWriteChapter(writeChapter: WriteChapter)
        fun cbChangeFunWriteFee()
        fun showQuickInput(quickInputList: List<String>)
        fun chapterSaved()
    }
}
