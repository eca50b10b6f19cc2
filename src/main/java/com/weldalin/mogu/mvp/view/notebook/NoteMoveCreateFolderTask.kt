/*
 * Building an instance at once shows a bottom input dialog for a new folder name. The entered name
 * goes to execTask, which, off the UI path, creates the folder, moves every given note into it and
 * posts a notebook refresh. It then hands the folder's Long value to success.
 */
package com.weldalin.mogu.mvp.view.notebook

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.mvp.model.db.manage.reality.FolderManager
import com.weldalin.mogu.mvp.model.db.manage.reality.NoteManager
import com.weldalin.mogu.mvp.view.dialog.BottomInputDialog
import com.weldalin.mogu.mvp.view.dialog.ShotTask
import java.util.ArrayList

/**
 * 显示新建文件夹文件的 Dialog，成功后移动的任务
 *
 * 成功后会触发 [Events.postNotebookRefresh]
 */
class NoteMoveCreateFolderTask(private val context: Context, fragmentManager: FragmentManager, private val success: (Long) -> Unit, private vararg val mNoteIds: Long) {
    init {
        BottomInputDialog.show(fragmentManager, "新建文件夹", "", "请在此输入文件夹名称", "文件夹名称", 10, object : BottomInputDialog.Callback {
            override fun onBottomInput(text: String): Boolean {
                execTask(text)
                return true
            }
        })
    }

    private fun execTask(title: String) {
        ShotTask.SimpleParam(context, doInBackground = {
            val group = FolderManager.createFolder(title)
            val ids = ArrayList<Long>(mNoteIds.size)
            for (id in mNoteIds) {
                // Copies the vararg ids into an ArrayList for moveToFolder; with no ids, the
                // folder is still created and an empty list is moved.
                ids.add(id)
            }
            NoteManager.moveToFolder(ids, group)
            Events.postNotebookRefresh()
            group
        }, success = success).launch()
    }
}
