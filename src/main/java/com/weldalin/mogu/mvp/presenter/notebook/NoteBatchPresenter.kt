/*
 * Backs the batch notes screen: it lists a group's notebook notes and deletes a chosen set. Each
 * action runs in a FastTask on the IO path through runIO, and its result or failure goes to the
 * view only while the presenter is active. Deletion also posts a notebook refresh event, so
 * screens other than this one can reload.
 */
package com.weldalin.mogu.mvp.presenter.notebook

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.vo.NotebookNoteVo
import com.weldalin.mogu.mvp.model.db.manage.reality.NoteManager

class NoteBatchPresenter : NoteBatchContract.Presenter() {

    /**
     * 获取用户的随记书籍(批量)数据
     */
    override fun getNoteBatch(groupId: Long) {
        val task = object : FastTask<List<NotebookNoteVo>>() {
            // The query runs entirely inside the IO task, and its list is handed to showBookBatch
            // unchanged.
            override fun task(): List<NotebookNoteVo> = NoteManager.getNotebookNoteVos(groupId)
        }
        task.runIO(object : FastTask.Result<List<NotebookNoteVo>>() {
            override fun success(places: List<NotebookNoteVo>) =
                if (isActive) mView.showBookBatch(places) else Unit

            override fun fail(error: Throwable, info: String) =
                if (isActive) mView.fail(error, info) else Unit
        }, mView)
    }

    /**
     * 删除笔记
     */
    override fun delete(folderId: Long, selectNotes: MutableSet<NotebookNoteVo>) {
        val task = object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // Only the ids of the selected notes are collected; an empty selection passes an
                // empty list to deleteNote.
                val noteIds = ArrayList<Long>(selectNotes.size)
                for (note in selectNotes) {
                    noteIds.add(note.id)
                }
                NoteManager.deleteNote(noteIds)
                // The refresh event is posted from the worker thread and only if deleteNote
                // returned without throwing, so it comes before cbDelete reaches the view.
                Events.postNotebookRefresh()
                return Ignore.instance
            }
        }
        task.runIO(object : FastTask.Result<Ignore>() {
            override fun success(places: Ignore) {
                if (isActive) {
                    mView.cbDelete()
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
