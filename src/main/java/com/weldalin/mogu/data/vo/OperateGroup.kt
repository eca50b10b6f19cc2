/*
 * A group entry in the shared sort order, diffed by id, with its name and cover array as content.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.Diffs

class OperateGroup(id:Long, name:String, sort:Int, val covers:Array<String?>) : OperatePlace(id, name, sort), Differ<OperateGroup> {
    override fun areItemsTheSame(other:OperateGroup):Boolean = id == other.id
    override fun areContentsTheSame(other:OperateGroup):Boolean {
        if (name != other.name) return false
        // contentEquals compares the arrays element by element, nulls included, whereas == on
        // arrays compares references.
        if (!(covers contentEquals other.covers)) return false
        return true
    }
    override fun getChangePayload(other: OperateGroup): Diffs.Payload = Diffs.payload().apply {
        if (name != other.name) add("name")
        if (!(covers contentEquals other.covers)) add("covers")
    }
}
