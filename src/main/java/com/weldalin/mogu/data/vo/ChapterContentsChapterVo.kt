/*
 * Represents a chapter row in a writer's table of contents. It adds the owning volume id, a
 * display time and a writing flag to the shared fields. parent is lateinit and must be assigned
 * before it is read. Diff identity is the chapter id, and content compares name, time, words and
 * writing.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.tool.util.WriteUtil
import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.Diffs

/**
 * 写作者-章节目录 - 章节
 */
class ChapterContentsChapterVo(id: Long,
                               bookId: Long,
                               name: String,
                               sort: Int,
                               words: String,
                               val volumeId: Long,
                               val time: String,
                               val writing: Boolean = false

) : ChapterContents(id, bookId, name, sort, words), Differ<ChapterContentsChapterVo> {

    // 所属分卷
    lateinit var parent: ChapterContentsVolumeVo

    /**
     * Rebuilt on each access from bookId, volumeId and id, so it follows the current values.
     */
    val chapterLocation: String get() = WriteUtil.makeChapterLocation(bookId, volumeId, id)

    override fun areItemsTheSame(other: ChapterContentsChapterVo): Boolean {
        return id == other.id
    }

    override fun areContentsTheSame(other: ChapterContentsChapterVo): Boolean {
        if (name != other.name) return false
        if (time != other.time) return false
        if (words != other.words) return false
        if (writing != other.writing) return false
        return true
    }

    override fun getChangePayload(other: ChapterContentsChapterVo): Diffs.Payload {
        val payload = Diffs.payload()
        // A change to writing adds both "name" and "writing", so a handler keyed on "name" also
        // runs when only the flag flips.
        if (name != other.name || writing != other.writing) payload.add("name")
        if (time != other.time) payload.add("time")
        if (words != other.words) payload.add("words")
        if (writing != other.writing) payload.add("writing")
        return payload
    }
}
