package com.weldalin.mogu.mvp.view.action

/**
 * 客户端特有行为
 */
interface ChapterAction {

    /**
     * 编辑创建新章节
     *
     * @param chapterLocation 插入位置
     */
    fun createNewChapter(chapterLocation: String)

    /**
     * 开始章节
     *
     * @param chapterLocation 章节位置
     */
    fun startChapter(chapterLocation: String)
}
