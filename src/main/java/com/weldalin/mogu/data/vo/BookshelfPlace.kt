/*
 * Base for bookshelf entries with an id and a sort key; the natural order is ascending sort, and
 * two entries with equal sort compare as 0 whatever their ids.
 */
package com.weldalin.mogu.data.vo

open class BookshelfPlace(
    val id: Long,
    val sort: Int
) : Vo, Comparable<BookshelfPlace> {

    override fun compareTo(other: BookshelfPlace): Int {
        return sort.compareTo(other.sort)
    }
}
