/*
 * A bookshelf entry for a single book, placed by id and sort through BookshelfPlace. It supports
 * list diffing: identity is the id, and content is the name plus the cover.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.Diffs

class BookshelfBook(
    id: Long,
    sort: Int,
    val name: String,
    val cover: String
) : BookshelfPlace(id, sort), Differ<BookshelfBook> {

    override fun areItemsTheSame(other: BookshelfBook): Boolean {
        return id == other.id
    }

    override fun areContentsTheSame(other: BookshelfBook): Boolean {
        if (name != other.name) {
            return false
        }
        return cover == other.cover
    }

    /**
     * The payload holds only the keys of the fields that changed, "name" and/or "cover", and is
     * empty when neither differs.
     */
    override fun getChangePayload(other: BookshelfBook): Diffs.Payload {
        return Diffs.payload().apply {
            if (name != other.name) {
                add("name")
            }
            if (cover != other.cover) {
                add("cover")
            }
        }
    }
}
