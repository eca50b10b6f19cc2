/*
 * One member of a group, equal to another only when both its id and its cover match.
 */
package com.weldalin.mogu.data.vo

class BookshelfGroupItem(
    val id: Long = 0L,
    val cover: String = ""
) : Vo {

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is BookshelfGroupItem)
            return false
        if (id != other.id)
            return false
        if (cover != other.cover)
            return false
        return true
    }

    /**
     * The hash is built from the same two fields, so it agrees with equals; for example, id 1 with
     * a cover hash h gives 31 + h.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + cover.hashCode()
        return result
    }
}
