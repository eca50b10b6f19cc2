/*
 * Represents a volume row in the table of contents. It holds its chapter rows, a count string,
 * expand and writing flags and a link to the previous volume. childs and count are lateinit, and
 * areContentsTheSame reads count, so count must be set on both items before they are diffed.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.Diffs

/**
 * 写作者-章节目录 - 分卷
 */
class ChapterContentsVolumeVo(id: Long,
                              bookId: Long,
                              name: String,
                              sort: Int,
                              words: String

) : ChapterContents(id, bookId, name, sort, words), Differ<ChapterContentsVolumeVo> {

    lateinit var childs: List<ChapterContentsChapterVo>
    lateinit var count: String
    var isExpand = false
    var writing = false
    var previous: ChapterContentsVolumeVo? = null // 上一个分卷

    override fun areItemsTheSame(other: ChapterContentsVolumeVo): Boolean {
        return id == other.id
    }

    /**
     * childs, isExpand and previous are not compared, so a change in only those counts as
     * unchanged content.
     */
    override fun areContentsTheSame(other: ChapterContentsVolumeVo): Boolean {
        if (name != other.name) return false
        if (count != other.count) return false
        if (words != other.words) return false
        if (writing != other.writing) return false
        return true
    }

    /**
     * The keys match the four compared fields one for one.
     */
    override fun getChangePayload(other: ChapterContentsVolumeVo): Diffs.Payload {
        val payload = Diffs.payload()
        if (name != other.name) payload.add("name")
        if (count != other.count) payload.add("count")
        if (words != other.words) payload.add("words")
        if (writing != other.writing) payload.add("writing")
        return payload
    }


}
