/*
 * Loads one book by id through BookManager and wraps the record in a new BookVo for the view.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.book

import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.vo.BookVo
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager

 class GetBookTask( private val bookId: Long) : FastTask<BookVo>() {
     override fun task(): BookVo {
         return BookVo(BookManager.getBook(bookId))
     }
 }
