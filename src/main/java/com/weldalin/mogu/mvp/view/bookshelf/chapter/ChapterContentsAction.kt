/*
 * Declares the actions a chapter contents fragment can ask its host to perform: open a chapter,
 * add a chapter to a volume, add one before or after an existing chapter, and trash a chapter.
 */
package com.weldalin.mogu.mvp.view.bookshelf.chapter

import com.weldalin.mogu.data.vo.ChapterContentsChapterVo
import com.weldalin.mogu.data.vo.ChapterContentsVolumeVo
import com.weldalin.mogu.mvp.view.action.FragmentAction

interface ChapterContentsAction : FragmentAction {
    fun onClickChapter(item: ChapterContentsChapterVo)

    fun createChapterInVolume(item: ChapterContentsVolumeVo)

    fun createChapterFront(item: ChapterContentsChapterVo)

    fun createChapterBehind(item: ChapterContentsChapterVo)

    fun trashChapter(item: ChapterContentsChapterVo)
}
