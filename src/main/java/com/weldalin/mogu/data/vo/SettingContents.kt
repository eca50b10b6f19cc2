/*
 * Base for settings directory entries; equality and hash use only id, so entries with equal id
 * match even if name or sort differ.
 */
package com.weldalin.mogu.data.vo

/**
 * 设定目录vo基类
 */
abstract class SettingContents(
    val id: Long,
    val bookId: Long,
    val name: String,
    val sort: Int
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SettingContents) return false
        return id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

}
