/*
 * Callback a full-text search result uses to report a tapped chapter.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.setup

import com.weldalin.mogu.data.vo.FullTextSearchVo

interface WriteFullTextSearchAction {
    /**
     * 点击章节
     */
    fun onClickChapter(vo: FullTextSearchVo)
}
