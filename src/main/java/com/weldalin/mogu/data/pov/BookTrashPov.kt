/*
 * Describes a trashed book by id, name, cover and trash time; words and timeStr are lateinit, so
 * reading either before it is assigned throws.
 */
package com.weldalin.mogu.data.pov

class BookTrashPov(
    val bookId: Long,
    val name: String,
    val cover: String,
    val trashedAt: Long
) {
    lateinit var words: String
    var timeColor = 0
    lateinit var timeStr: String
}
