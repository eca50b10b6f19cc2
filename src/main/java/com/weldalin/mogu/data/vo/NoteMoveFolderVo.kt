package com.weldalin.mogu.data.vo

/**
 * 随记可移动的目录列表条目数据
 */
class NoteMoveFolderVo(val folderId:Long, val name:String = "") : Vo
