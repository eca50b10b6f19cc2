/*
 * Wraps a whole folder list as one diffable item, identified by an MD5 of its folder ids joined in
 * order.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.Diffs
import com.weldalin.mogu.tool.util.diff.ItemDiffer
import ren.yale.android.cachewebviewlib.utils.MD5Utils

class NotebookFolderListVo(val list:List<NotebookFolderVo>) : Vo, Differ<NotebookFolderListVo> {
    /**
     * Ids are concatenated as text, so ids 3 and 12 give the string "312"; reordering the folders
     * changes the id.
     */
    val id:String = MD5Utils.getMD5(list.fold("") { acc, vo -> acc + vo.id })

    override fun areItemsTheSame(other: NotebookFolderListVo): Boolean = id == other.id
    override fun areContentsTheSame(other: NotebookFolderListVo): Boolean {
        if (list.size != other.list.size) return false
        // Compares folders pairwise by position; the size check above makes sure other.list[index]
        // exists.
        return list.asSequence().withIndex().all { it.value.areContentsTheSame(other.list[it.index]) }
    }

    override fun getChangePayload(other: NotebookFolderListVo): Diffs.Payload = Diffs.payload().apply {
        addObject(ItemDiffer(other.list, list, ItemDiffer.calculator()))
    }
}
