/*
 * Declares the search contract: searchNote takes the query text and a page number, and the view
 * gets the matching notes through cbSearchNote.
 */
package com.weldalin.mogu.mvp.presenter.notebook

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.NotebookNoteVo

interface NoteSearchContract {
    interface View : BaseView<Any> {
        fun cbSearchNote(vos: List<NotebookNoteVo>)
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun searchNote(text: String, page: Int)
    }
}
