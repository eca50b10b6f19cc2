/*
 * Names a chapter by book, volume and chapter title, and info() joins them into a multi-line
 * message saying the chapter cannot be uploaded because of a sync conflict.
 */
package com.weldalin.mogu.data.pov

class ChapterConflictIndexPov(
    val chapterId: Long,
    val bookName: String,
    val volumeName: String,
    val chapterTitle: String
) {

    fun info(): String {
        return "书籍：《$bookName》" +
                "\n卷：$volumeName" +
                "\n章节：$chapterTitle" +
                "\n因存在同步冲突，无法上传云端"
    }

}
