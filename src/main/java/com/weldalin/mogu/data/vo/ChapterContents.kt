package com.weldalin.mogu.data.vo

/**
 * 写作者-章节目录
 *
 * @param id 分卷或章节ID
 * @param bookId 书籍ID
 * @param name 分卷或章节名称
 * @param sort 排序序号
 * @param words 分卷或章节总字数
 */
abstract class ChapterContents(val id: Long,
                               val bookId: Long,
                               val name: String,
                               val sort: Int,
                               val words: String) {

    /**
     * Only id is compared, and both volumes and chapters pass the type check, so a volume and a
     * chapter sharing an id are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChapterContents) return false
        return id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
