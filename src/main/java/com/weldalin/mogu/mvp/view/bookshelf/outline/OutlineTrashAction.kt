/*
 * Declares the two row actions on an OutlineTrashVo: recovering it or deleting it.
 */
package com.weldalin.mogu.mvp.view.bookshelf.outline

import com.weldalin.mogu.data.vo.OutlineTrashVo
import com.weldalin.mogu.mvp.view.action.FragmentAction

interface OutlineTrashAction : FragmentAction {
    fun recoverOutline(vo: OutlineTrashVo)
    fun deleteOutline(vo: OutlineTrashVo)
}
