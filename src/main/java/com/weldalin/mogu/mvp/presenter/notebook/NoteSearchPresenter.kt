/*
 * Searches notes by content and marks where the query occurs in each result's title. Inside a
 * FastTask it fetches one page of note ids from the full-text search and loads their
 * NotebookNoteVo rows. It then fills each vo.highlight and passes the list to cbSearchNote while
 * isActive holds.
 */
package com.weldalin.mogu.mvp.presenter.notebook

import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.vo.NotebookNoteVo
import com.weldalin.mogu.mvp.model.db.manage.reality.FullTextSearchManager
import com.weldalin.mogu.mvp.model.db.manage.reality.NoteManager

class NoteSearchPresenter : NoteSearchContract.Presenter() {
    override fun searchNote(text: String, page: Int) {
        object : FastTask<List<NotebookNoteVo>>() {
            override fun task(): List<NotebookNoteVo> {
                // The page size passed with page to the full-text search is fixed at 40.
                val limit = 40
                val noteIds = FullTextSearchManager.searchNoteIdByNoteContent(text, page, limit)
                val contents = NoteManager.getNotebookNoteVos(noteIds)
                contents.forEach { vo ->
                    val highlight = ArrayList<Pair<Int, Int>>(1)
                    // Only the title is scanned, and matching is case-sensitive. Ranges are
                    // start-inclusive and end-exclusive, and they never overlap because each
                    // search resumes at the previous end: title "abab" with text "ab" gives (0,2)
                    // and (2,4), while "aaa" with "aa" gives only (0,2).
                    var start = -1
                    while (true) {
                        start = vo.title.indexOf(text, start)
                        if (start == -1) break
                        val end = start + text.length
                        highlight.add(Pair(start, end))
                        // 继续查找
                        start = end
                    }
                    vo.highlight = highlight
                }
                return contents
            }
        }.runIO(object : FastTask.Result<List<NotebookNoteVo>>() {
            override fun success(places: List<NotebookNoteVo>) {
                if (isActive) {
                    mView.cbSearchNote(places)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    mView.fail(error, info)
                }
            }
        }, mView)
    }
}
