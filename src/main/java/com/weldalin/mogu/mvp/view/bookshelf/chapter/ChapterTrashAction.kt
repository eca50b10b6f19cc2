/*
 * Declares the recover and permanent-delete actions for a trashed chapter.
 */
package com.weldalin.mogu.mvp.view.bookshelf.chapter

import com.weldalin.mogu.data.vo.ChapterTrashVo

/**
 * 用于章节回收站操作
 */
interface ChapterTrashAction {

    fun recoverChapter(vo: ChapterTrashVo)

    fun deleteChapter(vo: ChapterTrashVo)

}
