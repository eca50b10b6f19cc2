/*
 * A folder row that uses its id for both diffing and equals, while only name and count are treated
 * as visible content.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.Diffs

class NotebookFolderVo(val id:Long, val name:String, val count:Int, val time:Long):Vo, Differ<NotebookFolderVo> {

    override fun areItemsTheSame(other: NotebookFolderVo): Boolean = id == other.id
    /**
     * time is left out, so a change only in time is not reported.
     */
    override fun areContentsTheSame(other: NotebookFolderVo): Boolean {
        return name == other.name && count == other.count
    }

    override fun getChangePayload(other: NotebookFolderVo): Diffs.Payload = Diffs.payload().apply {
        // The name of each changed field goes into the payload.
        if (name != other.name) add("name")
        if (count != other.count) add("count")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NotebookFolderVo) return false

        return id == other.id
    }

    override fun hashCode(): Int = id.hashCode()
}
