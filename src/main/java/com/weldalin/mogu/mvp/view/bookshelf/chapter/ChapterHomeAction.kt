/*
 * Callback through which the chapter list hands a clicked chapter row to its host screen.
 */
package com.weldalin.mogu.mvp.view.bookshelf.chapter

import com.weldalin.mogu.data.vo.ChapterContentsChapterVo

interface ChapterHomeAction {
    
    fun onClickChapter(chapter: ChapterContentsChapterVo)
}
