/*
 * Asks the user to confirm deleting a note. Only after confirmation does a background ShotTask
 * delete it through NoteManager, post a notebook refresh and then call success. Everything starts
 * in the constructor, so creating an instance shows the dialog.
 */
package com.weldalin.mogu.mvp.view.task

import android.content.Context
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.mvp.model.db.manage.reality.NoteManager
import com.weldalin.mogu.mvp.view.action.FragmentAction
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.mvp.view.dialog.ShotTask

class NoteDeleteTask(
        val context: Context,
        private val action: FragmentAction,
        val noteId: Long,
        val success: () -> Unit
) {
    init {
        ConfirmDialog.newInstance("删除笔记", "笔记删除后，将无法找回，\n是否确认删除？")
                .setCallback { _, confirmed ->
                    if (confirmed) {
                        // A declined confirmation skips this branch, so nothing is deleted and
                        // success never fires.
                        ShotTask.Simple(context,
                                doInBackground = {
                                    NoteManager.deleteNote(noteId)
                                    Events.postNotebookRefresh()
                                },
                                success = success
                        ).launch()
                    }
                }
                .show(action.fragmentManager())
    }
}
