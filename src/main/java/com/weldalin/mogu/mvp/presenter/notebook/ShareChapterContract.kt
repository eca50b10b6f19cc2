/*
 * Declares the chapter sharing contract: getChapterLink returns its ChapterLinkDto directly to the
 * caller, while getChapterStyle returns nothing and delivers the styles later through the view's
 * showChapterStyle.
 */
package com.weldalin.mogu.mvp.presenter.notebook

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.dto.ChapterImageStyleDto
import com.weldalin.mogu.data.dto.ChapterLinkDto

interface ShareChapterContract {
    interface View : BaseView<Any> {
        fun showChapterStyle(dtos: List<ChapterImageStyleDto>)
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun getChapterLink(title: String, content: String): ChapterLinkDto
        abstract fun getChapterStyle()
    }
}
