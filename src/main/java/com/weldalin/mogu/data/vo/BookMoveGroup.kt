/*
 * Identifies a group by id, with a display name that defaults to empty.
 */
package com.weldalin.mogu.data.vo

class BookMoveGroup(
    val groupId: Long,
    val name: String = ""
) : Vo  {
}
