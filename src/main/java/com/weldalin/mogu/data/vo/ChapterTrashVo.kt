/*
 * Represents a trash list row whose diff identity is the chapter id. areContentsTheSame always
 * returns true and the payload is null, so the diff treats rows with the same id as unchanged.
 * timeStr must be assigned before it is read, and timeColor starts at 0.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.Diffs

class ChapterTrashVo(val id: Long,
                     val volumeId: Long,
                     val title: String,
                     val name: String,
                     val words: Int,
                     val trashedAt: Long
) : Differ<ChapterTrashVo> {

    lateinit var timeStr: String
    var timeColor: Int = 0 // 手动设置
    var wordsStr = "${words}字" // 默认

    override fun areItemsTheSame(other: ChapterTrashVo): Boolean {
        return id == other.id
    }

    override fun areContentsTheSame(other: ChapterTrashVo): Boolean {
        return true
    }

    override fun getChangePayload(other: ChapterTrashVo): Diffs.Payload? {
        return null
    }
}
