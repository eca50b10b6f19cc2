/*
 * Volume management view data whose chapter-count and word-count labels are formatted once, at
 * construction.
 */
package com.weldalin.mogu.data.vo

/**
 * 卷管理Vo
 */
class VolumeManageVo(
    val id: Long,
    val bookId: Long,
    val name: String,
    val sort: Int,
    val count: Int,
    val words: Int,
    val intro: String
    ) {
    var countStr = "${count}章"
    var wordsStr = "${words}字"
}
