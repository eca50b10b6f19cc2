/*
 * A trashed outline entry; timeStr must be assigned before it is read.
 */
package com.weldalin.mogu.data.vo

/**
 * 大纲回收站数据
 */
class OutlineTrashVo(val id:Long, val title:String, val content:String, val trashedAt:Long) {
    var timeColor:Int = 0
    lateinit var timeStr:String
}
