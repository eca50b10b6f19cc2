package com.weldalin.mogu.data.vo

/**
 * 写作者-章节目录（预览用简版）：分卷或章节的编号和名称
 */
open class ChapterContentsSimple(val id: Long, val name: String)
