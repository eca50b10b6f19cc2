/*
 * Pairs a book preview view with its presenter. getBookContents loads asynchronously and answers
 * through showBookContents, while getBookContent returns chapters straight to its caller.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.preview

import com.sellarel.reader.model.IBookChapter
import com.sellarel.reader.model.IBookChapterMark
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.BookCardVo

interface BookPreviewContract {
    interface View : BaseView<Any> {
        fun showBookContents(bookCardVo: BookCardVo, chapterMarks: List<IBookChapterMark>)
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        /**获取章节内容*/
        abstract fun getBookContent(chapterId: List<Long>): List<IBookChapter>

        /**获取作品预览的内容*/
        abstract fun getBookContents(bookId: Long)
    }
}
