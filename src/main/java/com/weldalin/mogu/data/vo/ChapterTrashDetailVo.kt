/*
 * Copies a trashed chapter record at construction. timeStr must be set before it is read, and
 * wordsStr defaults to the count plus 字.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.data.po.writer.ChapterPo

/**
 * 回收站章节内容
 */
class ChapterTrashDetailVo(po: ChapterPo) {

    val id: Long = po.id
    val volumeId: Long = po.volumeId
    val title: String = po.title
    val content: String = po.content
    val words: Int = po.wordCount
    val trashedAt : Long = po.trashedAt
    lateinit var timeStr: String // 手动设置
    var wordsStr: String = "${words}字" // 默认
}
