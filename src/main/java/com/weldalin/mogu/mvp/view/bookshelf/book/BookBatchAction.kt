/*
 * Lets a list ask and change whether a given book is currently selected.
 */
package com.weldalin.mogu.mvp.view.bookshelf.book

import com.weldalin.mogu.data.vo.OperateBook

interface BookBatchAction {

    fun isSelected(book: OperateBook): Boolean

    fun inSelect(book: OperateBook)

    fun unSelect(book: OperateBook)

}
