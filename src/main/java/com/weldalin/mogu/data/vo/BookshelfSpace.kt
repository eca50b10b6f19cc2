/*
 * A spacer entry of a given size that diffing always treats as the same item with the same
 * content, even when the sizes differ.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.Diffs

class BookshelfSpace(
    val size: Int
) : Vo, Differ<BookshelfSpace> {

    override fun areItemsTheSame(other: BookshelfSpace): Boolean {
        return true
    }

    override fun areContentsTheSame(other: BookshelfSpace): Boolean {
        return true
    }

    /**
     * Returns no payload, because a change in content is never reported.
     */
    override fun getChangePayload(other: BookshelfSpace): Diffs.Payload? {
        return null
    }
}
