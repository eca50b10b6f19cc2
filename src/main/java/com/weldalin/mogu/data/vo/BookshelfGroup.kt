/*
 * A bookshelf entry for a group of books, with its name and an array of cover paths whose entries
 * may be null. It is diffed by id for identity and by name and covers for content.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.Diffs

/**
 * 书籍分组
 */
class BookshelfGroup(
    id: Long,
    sort: Int,
    val name: String,
    val covers: Array<String?>
) : BookshelfPlace(id, sort), Differ<BookshelfGroup> {

    override fun areItemsTheSame(other: BookshelfGroup): Boolean {
        return id == other.id
    }

    override fun areContentsTheSame(other: BookshelfGroup): Boolean {
        if (name != other.name) {
            return false
        }
        // Arrays compared with == match only by reference, so contentEquals compares the covers
        // element by element, nulls included.
        return if (covers.contentEquals(other.covers)) {
            true
        } else false
    }

    override fun getChangePayload(other: BookshelfGroup): Diffs.Payload {
        return Diffs.payload().apply {
            if (name != other.name) {
                add("name")
            }
            // Uses the same content test as areContentsTheSame and adds the key "covers".
            if (!covers.contentEquals(other.covers)) {
                add("covers")
            }
        }
    }
}
