/*
 * Callback a list row uses to ask its host to delete an outline.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import com.weldalin.mogu.data.vo.OutlineContentsVo
import com.weldalin.mogu.mvp.view.action.FragmentAction

interface WriteOutlineAction : FragmentAction {

    fun deleteOutline(item: OutlineContentsVo)
}
