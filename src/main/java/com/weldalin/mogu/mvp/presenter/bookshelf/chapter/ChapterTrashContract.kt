/*
 * Declares the contract between the chapter trash list and its presenter: the view supplies the
 * book id and its current adapter items and receives a diff or single removals, while the
 * presenter loads, recovers and deletes trashed chapters.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.chapter

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.vo.ChapterTrashVo
import com.weldalin.mogu.tool.util.diff.ItemDiffer

interface ChapterTrashContract {
    interface View : BaseView<Any> {
        val bookId: Long
        val adapterList: List<ChapterTrashVo>
        fun showChapterTrash(itemDiffer: ItemDiffer)
        fun removeChapterTrash(vo: ChapterTrashVo)
    }

    abstract class Presenter : BasePresenter<View, Any>() {
        abstract fun getChapterTrash()
        abstract fun recoverChapter(vo: ChapterTrashVo)
        abstract fun deleteChapter(vo: ChapterTrashVo)
    }
}
