/*
 * A detailed bookshelf row for a book, with its group, word count, latest chapter and last-write
 * time as strings, plus the raw lastWrite value. Diffing uses the id for identity and the same
 * five display fields for both content and payload. groupId and lastWrite are never compared, so a
 * change to either alone is not seen as a content change.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.data.doo.WriteContext
import com.weldalin.mogu.tool.util.WriteUtil
import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.Diffs

class BookshelfBookDetail(
    id: Long,
    sort: Int,
    val groupId: Long,
    val name: String,
    val cover: String,
    val words: String,
    val latestChapter: String,
    val lastWriteTime: String,
    val lastWrite: String?
) : BookshelfPlace(id, sort), Differ<BookshelfBookDetail> {

    override fun areItemsTheSame(other: BookshelfBookDetail): Boolean {
        return id == other.id
    }

    override fun areContentsTheSame(other: BookshelfBookDetail): Boolean {
        if (name != other.name) {
            return false
        }
        if (cover != other.cover) {
            return false
        }
        if (words != other.words) {
            return false
        }
        if (latestChapter != other.latestChapter) {
            return false
        }
        return lastWriteTime == other.lastWriteTime
    }

    override fun getChangePayload(other: BookshelfBookDetail): Diffs.Payload {
        return Diffs.payload().apply {
            if (name != other.name) {
                add("name")
            }
            if (cover != other.cover) {
                add("cover")
            }
            if (words != other.words) {
                add("words")
            }
            if (latestChapter != other.latestChapter) {
                add("latestChapter")
            }
            // A change in lastWriteTime is reported under the key "lastWrite", not
            // "lastWriteTime".
            if (lastWriteTime != other.lastWriteTime) {
                add("lastWrite")
            }
        }
    }

    /**
     * Checks only for null; it does not parse the value.
     */
    fun hasLastWrite(): Boolean {
        return lastWrite != null
    }

    /**
     * Recomputed on every read: volume and chapter ids are parsed from lastWrite each time, and
     * this row's id is used as the book id.
     */
    val writeContext: WriteContext
        get() {
            val volumeId = WriteUtil.parseLastVolumeId(lastWrite)
            val chapterId = WriteUtil.parseLastChapterId(lastWrite)
            return WriteContext(id, volumeId, chapterId)
        }
}
