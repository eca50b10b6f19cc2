/*
 * An outline entry diffed and compared by id, with title and content as the fields whose changes
 * are reported.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.Diffs

/**
 * 大纲内容
 */
class OutlineContentsVo(val id:Long, val bookId:Long, val title:String, val content:String) : Differ<OutlineContentsVo> {
    override fun areItemsTheSame(other:OutlineContentsVo):Boolean = id == other.id
    override fun areContentsTheSame(other:OutlineContentsVo):Boolean {
        if (title != other.title) return false
        if (content != other.content) return false
        return true
    }
    /**
     * The payload names exactly the fields that make areContentsTheSame false; for example,
     * editing only the text gives "content".
     */
    override fun getChangePayload(other:OutlineContentsVo):Diffs.Payload = Diffs.payload().apply {
        if (title != other.title) add("title")
        if (content != other.content) add("content")
    }

    /**
     * bookId is ignored, so two entries with the same id are equal whatever their text.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OutlineContentsVo) return false

        return id == other.id
    }

    override fun hashCode(): Int = id.hashCode()
}
