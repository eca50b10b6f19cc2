/*
 * Gives write-screen parts the shared WriteContext, the host's undo, redo, save-status and share
 * views, and backup navigation.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import android.view.View
import android.widget.TextView
import com.weldalin.mogu.data.doo.WriteContext
import com.weldalin.mogu.mvp.view.action.FragmentAction

interface WriteAction : FragmentAction {

    val writeContext: WriteContext

    val undoView: View
    val redoView: View
    val saveStatusView: TextView
    val shareView: View

    /** 备份（导出）当前章节 */
    fun turnToWriteBackupActivity()
}
