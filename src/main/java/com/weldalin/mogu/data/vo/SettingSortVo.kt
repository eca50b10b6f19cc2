package com.weldalin.mogu.data.vo

/**
 * 设定分类或属性的排序条目
 */
class SettingSortVo(val id: Long, val name: String, val sort: Int)
