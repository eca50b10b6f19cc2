/*
 * Runs the book panel's two actions as FastTask jobs: the task part does the database work and the
 * Result part hands the outcome to the view. Each callback first checks isActive(), so nothing
 * reaches a view that is no longer attached, and failures go to mView.fail with the error and its
 * info.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.vo.BookVo
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager
import com.weldalin.mogu.tool.util.WriteUtil

class BookshelfBookPanelPresenter: BookshelfBookPanelContract.Presenter() {
    override fun getBook(bookId: Long) {
        object : FastTask<BookVo>() {
            override fun task(): BookVo {
                // The word total from ChapterManager is formatted by WriteUtil and packed with the
                // book into the BookVo the view shows.
                val words = ChapterManager.getWordTotalByBookId(bookId)
                val book = BookManager.getBook(bookId)
                return BookVo(book, WriteUtil.formatBookWords(words))
            }
        }.runIO(object : FastTask.Result<BookVo>() {
            override fun success(bookVo: BookVo) {
                if (isActive()) {
                    mView.showBook(bookVo)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) {
                    mView.fail(error, info)
                }
            }
        }, mView)
    }

    override fun trashBook(bookId: Long) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                BookManager.putBookIntoTrash(bookId)
                // The refresh event is posted only after the book has been moved to the trash.
                Events.postBookshelfRefresh()
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(places: Ignore) {
                if (isActive()) {
                    mView.callbackTrashBook()
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) {
                    mView.fail(error, info)
                }
            }
        }, mView)
    }
}
