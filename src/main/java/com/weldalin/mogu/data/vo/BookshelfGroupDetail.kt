/*
 * A bookshelf group row that holds its name and a mutable list of member items. It is diffed by id
 * for identity. Content is checked on the name, then the list size, then Lists.equals over the
 * items.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.tool.util.Lists
import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.Diffs

/**
 * 书籍分组详情
 */
class BookshelfGroupDetail(
    id: Long,
    sort: Int,
    val name: String,
    val books: MutableList<BookshelfGroupItem>
) : BookshelfPlace(id, sort), Differ<BookshelfGroupDetail> {

    override fun areItemsTheSame(other: BookshelfGroupDetail): Boolean {
        return id == other.id
    }

    override fun areContentsTheSame(other: BookshelfGroupDetail): Boolean {
        if (name != other.name) {
            return false
        }
        // A size mismatch returns early, before the element comparison runs.
        if (books.size != other.books.size) {
            return false
        }
        return if (Lists.equals(books, other.books)) {
            true
        } else false
    }

    override fun getChangePayload(other: BookshelfGroupDetail): Diffs.Payload {
        return Diffs.payload().apply {
            if (name != other.name) {
                add("name")
            }
            // A size change adds "books", and a difference found by Lists.equals adds "covers", so
            // one edit can report both keys.
            if (books.size != other.books.size) {
                add("books")
            }
            if (!Lists.equals(books, other.books)) {
                add("covers")
            }
        }
    }
}
