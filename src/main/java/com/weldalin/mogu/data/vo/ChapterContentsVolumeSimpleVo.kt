/*
 * Collapsible volume node. childs must be assigned before it is read, and the node starts
 * collapsed.
 */
package com.weldalin.mogu.data.vo

/**
 * 写作者-章节目录 - 分卷
 */
class ChapterContentsVolumeSimpleVo(id: Long,
                                    name: String

) : ChapterContentsSimple(id, name) {

    lateinit var childs: List<ChapterContentsChapterSimpleVo>
    var isExpand = false
}
