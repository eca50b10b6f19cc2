package com.weldalin.mogu.mvp.view.bookshelf.book

import com.weldalin.mogu.data.vo.BookMoveGroup

/**
 * 选择书籍分组的交互协议
 */
interface BookMoveGroupAction {
    /**
     * 当前选择的分组ID
     */
    val selectGroupId: Long
    /**
     * 设置当前选择的分组
     */
    fun setSelectGroup(vo: BookMoveGroup)
}
