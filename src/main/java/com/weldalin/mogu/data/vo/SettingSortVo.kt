package com.weldalin.mogu.data.vo

/**
 * A setting category or property in a sort list: its id, the name shown, and its sort number.
 */
class SettingSortVo(val id: Long, val name: String, val sort: Int)
