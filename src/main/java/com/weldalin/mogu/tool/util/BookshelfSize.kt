/*
 * Computes, on first access, the pixel sizes for a bookshelf grid with three books per row, based
 * on screen width and status bar height.
 */
package com.weldalin.mogu.tool.util

// 书架中书籍大小信息
object BookshelfSize {

    val top = SizeKit.getStatusBarHeight()                  // 顶部间距
    val bookTop = SizeKit.dp2px(30f)                        // 书籍图片顶部间距，间距大小等于左右间距
    val bookHeight: Int                                     // 书籍高度
    // 群书籍图片大小
    val groupBookWidth: Int                                 // 群书籍图片宽
    val groupBookHeight: Int                                // 群书籍图片高
    // 层板
    val floorTop: Int                                       // 上方的偏移量
    val floorBottom: Int                                    // 下方的偏移量

    init {
        // 左右边距均分屏幕宽度，每行3本书，
        val width = SizeKit.width
        // Four gaps of bookTop: the left edge, two between books, and the right edge. E.g. width
        // 1080 with bookTop 90 gives (1080-360)/3 = 240 wide and 240/0.75 = 320 tall, a 3:4 cover.
        val rowBookPadding = bookTop * 4
        val availableWidth = width - rowBookPadding
        val bookWidth = availableWidth / 3
        // 书籍图片高度适应宽度
        bookHeight = (bookWidth / 0.75f).toInt()

        // 群书籍大小
        val width3 = bookWidth - SizeKit.dp4 * 3
        groupBookWidth = width3 / 2
        groupBookHeight = (groupBookWidth / 0.75f).toInt()

        // 层板
        floorTop = bookHeight + bookTop - SizeKit.dp8
        floorBottom = SizeKit.dp6
    }

}
