package com.weldalin.mogu.data.vo

/**
 * 写作者-章节目录 - 章节
 */
class ChapterContentsChapterSimpleVo(id: Long,
                                     name: String,
                                     val volumeId: Long

) : ChapterContentsSimple(id, name) {

    // 所属分卷
    lateinit var parent: ChapterContentsVolumeSimpleVo
}
