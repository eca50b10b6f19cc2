package com.weldalin.mogu.data.vo

/**
 * 大纲排序
 */
class OutlineSortVo(val id:Long, val title:String, val sort:Int)
