/*
 * A book entry in the shared sort order that diffs by id and treats name and cover as its content.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.Diffs

class OperateBook(id:Long, name:String, sort:Int, val cover:String) : OperatePlace(id, name, sort), Differ<OperateBook> {
    override fun areItemsTheSame(other:OperateBook):Boolean = id == other.id
    override fun areContentsTheSame(other:OperateBook):Boolean {
        if (name != other.name) return false
        if (cover != other.cover) return false
        return true
    }
    /**
     * Names each field that differs, mirroring the checks in areContentsTheSame.
     */
    override fun getChangePayload(other:OperateBook):Diffs.Payload = Diffs.payload().apply {
        if (name != other.name) add("name")
        if (cover != other.cover) add("cover")
    }
}
