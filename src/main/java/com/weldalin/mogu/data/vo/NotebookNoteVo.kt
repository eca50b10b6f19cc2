/*
 * A note row that builds its display strings, colour and formatted time once, at construction. It
 * diffs on those derived values, while identity and equality use the id alone.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.tool.util.DateTimeUtil
import com.weldalin.mogu.tool.util.NoteUtil
import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.Diffs

class NotebookNoteVo(val id:Long, var folderId:Long, val title:String, val image:String, val style:String, val time:Long) : Vo, Differ<NotebookNoteVo> {
    // 搜索时的高亮区间列表
    var highlight:List<Pair<Int, Int>>?= null

    val timeStr = DateTimeUtil.string(time, "MM月dd日 HH:mm")
    var color = NoteUtil.getStyleColor(style)
    /**
     * An image-only note with an empty title shows "[图片]". Title "abc" with an image gives
     * displayContent "abc[图片]".
     */
    var displayTitle = if (title.isEmpty()) "[图片]" else title
    var displayContent = if (image.isEmpty()) title else "${title}[图片]"

    /**
     * True only when both title and image are empty strings.
     */
    val isEmpty:Boolean
        get() = title == "" && image == ""

    override fun areItemsTheSame(other: NotebookNoteVo): Boolean = id == other.id
    /**
     * Compares the derived display strings rather than title and image, plus style and time;
     * highlight is ignored.
     */
    override fun areContentsTheSame(other:NotebookNoteVo):Boolean {
        if (style != other.style) return false
        if (displayTitle != other.displayTitle) return false
        if (displayContent != other.displayContent) return false
        if (time != other.time) return false
        return true
    }
    override fun getChangePayload(other:NotebookNoteVo):Diffs.Payload = Diffs.payload().apply {
        if (style != other.style) add("style")
        if (displayTitle != other.displayTitle) add("displayTitle")
        if (displayContent != other.displayContent) add("displayContent")
        if (time != other.time) add("time")
    }

    /**
     * Equality ignores content, so collections treat an edited note as the same note.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NotebookNoteVo) return false

        return id == other.id
    }

    override fun hashCode(): Int = id.hashCode()
}
