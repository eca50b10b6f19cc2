/*
 * Shows a style picker preset to currentColor. When a color is picked, a background ShotTask saves
 * it through NoteManager, posts a notebook refresh and passes the picked color to success. The
 * constructor does all of this, so creating an instance is the whole call.
 */
package com.weldalin.mogu.mvp.view.task

import android.content.Context
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.mvp.model.db.manage.reality.NoteManager
import com.weldalin.mogu.mvp.view.action.FragmentAction
import com.weldalin.mogu.mvp.view.dialog.ShotTask
import com.weldalin.mogu.mvp.view.notebook.NoteStyleSelectorDialog

class NoteChangeColorTask(
        val context: Context,
        private val action: FragmentAction,
        val noteId: Long,
        private val currentColor: String,
        val success: (String) -> Unit
) {
    init {
        NoteStyleSelectorDialog(currentColor) { noteColor ->
            ShotTask.SimpleParam<String>(context,
                    doInBackground = {
                        NoteManager.changeColor(noteId, noteColor)
                        Events.postNotebookRefresh()
                        noteColor
                    },
                    success = success
            ).launch()
        }.show(action.fragmentManager())
    }
}
