package com.weldalin.mogu.data.vo

/**
 * 同步冲突的章节
 */
class ChapterConflictVo(
        val chapterId: Long,
        val title: String,
        val content: String,
        val wordCount: Int,
        val updatedAt: Long,
        val serverTitle: String?,
        val serverContent: String?,
        val serverWordCount: Int?,
        val serverUpdatedAt: Long?,
)
