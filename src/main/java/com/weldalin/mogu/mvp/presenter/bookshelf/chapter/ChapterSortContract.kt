/*
 * Declares the chapter-sort screen contract: the presenter loads a book's ChapterContents for
 * showChapterSort and saves a reordered list.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.chapter

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.ChapterContents

interface ChapterSortContract {
    interface View: BaseView<Any> {
        fun saveChapterSort()
        /**
         * Receives the list loaded by getChapterSort for the given book.
         */
        fun showChapterSort(contents: List<ChapterContents>)
    }

    abstract class Presenter: BasePresenter<View, Any>() {
        /**
         * 获取章节排序列表
         */
        abstract fun getChapterSort(bookId: Long)
        /**
         * 保存/更新 章节排序
         */
        abstract fun saveChapterSort(contents: List<ChapterContents>)
    }
}
