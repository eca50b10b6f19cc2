/*
 * Defines the chapter table-of-contents screen contract. The view supplies the book id and its
 * currently shown rows, and receives an ItemDiffer to apply. The presenter loads the contents,
 * trashes chapters and creates chapters.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.chapter

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.ChapterContents
import com.weldalin.mogu.data.vo.ChapterContentsChapterVo
import com.weldalin.mogu.data.vo.ChapterContentsVolumeVo
import com.weldalin.mogu.tool.util.diff.ItemDiffer

interface ChapterContentsContract {
    interface View: BaseView<Any> {
        val bookId: Long
        /**
         * These rows are the old side of each diff, and they are where the presenter reads back
         * each volume's expand state.
         */
        val adapterList: List<ChapterContents>
        fun showChapterContents(itemDiffer: ItemDiffer)
    }

    abstract class Presenter: BasePresenter<View, Any>() {
        abstract fun getChapterContents()
        abstract fun trashChapter(vo: ChapterContentsChapterVo)
        abstract fun createChapterInVolume(item: ChapterContentsVolumeVo)
        abstract fun createChapterFront(vo: ChapterContentsChapterVo)
        abstract fun createChapterBehind(vo: ChapterContentsChapterVo)
    }
}
