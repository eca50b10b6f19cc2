/*
 * Batch note selection contract on top of FragmentAction: check, add and remove a note from the
 * selection.
 */
package com.weldalin.mogu.mvp.view.notebook

import com.weldalin.mogu.data.vo.NotebookNoteVo
import com.weldalin.mogu.mvp.view.action.FragmentAction

interface NoteBatchAction : FragmentAction {
    fun isSelected(vo: NotebookNoteVo): Boolean
    fun inSelect(vo: NotebookNoteVo)
    fun unSelect(vo: NotebookNoteVo)
}
