package com.weldalin.mogu.data.vo

/**
 * 章节历史的章节信息
 */
class ChapterHistoryInfoVo(
        val cid: Long,
        val sid: String?,
        val title: String,
)
