/*
 * Holds a book's latest chapter: its book, volume and chapter ids, an optional name and its word
 * count.
 */
package com.weldalin.mogu.data.pov

class BookLatestChapterPov(
    val bookId: Long,
    val volumeId: Long,
    val chapterId: Long,
    val chapterName: String?,
    val words: Int, // 该章节字数
)
