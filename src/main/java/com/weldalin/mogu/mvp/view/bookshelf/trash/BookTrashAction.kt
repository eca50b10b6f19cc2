package com.weldalin.mogu.mvp.view.bookshelf.trash

import com.weldalin.mogu.data.pov.BookTrashPov

/**
 * 书籍回收站操作
 */
interface BookTrashAction {
    /**
     * 显示书籍回收操作（恢复、永久删除）
     */
    fun showBookTrashOperate(vo: BookTrashPov)
}
