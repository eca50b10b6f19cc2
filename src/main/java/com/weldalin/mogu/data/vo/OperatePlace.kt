/*
 * Orders places by ascending sort, so smaller values come first.
 */
package com.weldalin.mogu.data.vo

/**
 * 参加“作品分组”和“作品”共同排序的包括：作品、作品分组
 * sort大的放在后面，小的放在前面
 */
open class OperatePlace(val id:Long, val name:String, val sort:Int) : Vo, Comparable<OperatePlace> {
    override fun compareTo(other: OperatePlace): Int = sort.compareTo(other.sort)
}
