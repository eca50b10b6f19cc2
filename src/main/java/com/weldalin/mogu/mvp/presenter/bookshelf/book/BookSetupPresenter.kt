/*
 * Drives one book's settings screen: getBook loads the book, and modifyCover, modifyName and
 * modifyIntro each run a write task through runIO with mView passed along. A successful write
 * leads into getBook, so the view redraws from a fresh reload and not from the BookVo it sent in.
 * Any failure goes to mView.fail with the error and its info text.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.book

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.vo.BookVo

class BookSetupPresenter : BookSetupContract.Presenter() {
    override fun getBook(bookId: Long) {
        GetBookTask( bookId).runIO(object : FastTask.Result<BookVo>() {
            override fun success(bookVo: BookVo) {
                // Every callback here checks isActive first, so a result that arrives after the
                // presenter stops being active is dropped rather than sent to mView.
                if (isActive) {
                    mView.showBook(bookVo)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    mView.fail(error, info)
                }
            }
        }, mView)
    }

    override fun modifyCover(bookVo: BookVo, cover: String) {
        ModifyCoverTask(bookVo, cover).runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive) {
                    // Reloads by id so that showBook receives the stored record as it stands after
                    // the edit.
                    getBook(bookVo.getBookId())
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    mView.fail(error, info)
                }
            }
        }, mView)
    }

    override fun modifyName(bookVo: BookVo, name: String) {
        ModifyNameTask(bookVo, name).runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive) {
                    getBook(bookVo.getBookId())
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    mView.fail(error, info)
                }
            }
        }, mView)
    }

    override fun modifyIntro(bookVo: BookVo, intro: String) {
        ModifyIntroTask(bookVo, intro).runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive) {
                    getBook(bookVo.getBookId())
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    mView.fail(error, info)
                }
            }
        }, mView)
    }
}
