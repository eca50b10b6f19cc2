/*
 * Lists the folders a note can move to and moves notes between folders, doing each job inside a
 * FastTask started with runIO. getNoteMoveFolder builds the folder list and hands it to
 * showNoteMoveFolder. noteMoveFolder moves the notes, posts a notebook refresh event and then
 * reports the target folder through cbNoteMoveFolder. Every success and fail callback checks
 * isActive before touching mView, so results are dropped while it is false.
 */
package com.weldalin.mogu.mvp.presenter.notebook

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.vo.NoteMoveFolderVo
import com.weldalin.mogu.mvp.model.db.manage.reality.FolderManager
import com.weldalin.mogu.mvp.model.db.manage.reality.NoteManager

class NoteMoveFolderPresenter : NoteMoveFolderContract.Presenter() {
    override fun getNoteMoveFolder() {
        object : FastTask<List<NoteMoveFolderVo>>() {
            override fun task(): List<NoteMoveFolderVo> {
                // The capacity of 10 is only a starting size, and the list grows if the DAO
                // returns more folders. It always holds the two fixed entries, even when no
                // folders exist.
                val list = ArrayList<NoteMoveFolderVo>(10)
                // 固定的首项，id 为 0
                list.add(NoteMoveFolderVo(0L))
                list.addAll(FolderManager.dao().listNoteMoveFolderVo())
                // 固定的末项，id 为 -1
                list.add(NoteMoveFolderVo(-1L))
                return list
            }
        }.runIO(object : FastTask.Result<List<NoteMoveFolderVo>>() {
            override fun success(vos: List<NoteMoveFolderVo>) {
                if (isActive) {
                    mView.showNoteMoveFolder(vos)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    mView.fail(error, info)
                }
            }
        }, mView)
    }

    override fun noteMoveFolder(noteIds: LongArray, folderId: Long) {
        // move
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                NoteManager.moveToFolder(noteIds.asList(), folderId)
                // The refresh event is posted only after moveToFolder returns, so a move that
                // throws sends no event and goes to fail instead.
                Events.postNotebookRefresh()
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive) {
                    mView.cbNoteMoveFolder(folderId)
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
