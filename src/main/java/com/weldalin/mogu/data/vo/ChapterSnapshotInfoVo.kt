package com.weldalin.mogu.data.vo

/**
 * 章节快照的章节信息
 */
class ChapterSnapshotInfoVo(
        val cid: Long,
        val title: String
)
