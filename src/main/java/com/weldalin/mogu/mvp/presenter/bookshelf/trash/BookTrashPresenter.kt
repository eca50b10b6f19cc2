/*
 * Backs the book trash screen: it lists trashed books, restores one, or deletes one from the
 * trash. Each call runs its BookManager work in a FastTask on the IO side. It reports back to
 * mView only while the presenter is active, passing the same BookTrashPov so the view can update
 * that row.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.trash

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.pov.BookTrashPov
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager

class BookTrashPresenter : BookTrashContract.Presenter() {
    
    override fun getBookTrash() {
        object : FastTask<List<BookTrashPov>>() {
            override fun task(): List<BookTrashPov> {
                return BookManager.getByTrash()
            }
        }.runIO(object : FastTask.Result<List<BookTrashPov>>() {
            override fun success(vos: List<BookTrashPov>) {
                if (isActive) mView.showBookTrash(vos)
            }
            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        })
    }

    override fun recover(vo: BookTrashPov) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                BookManager.recoverFromTrash(vo.bookId)
                // Recovery posts a bookshelf refresh so the shelf shows the restored book, while
                // delete posts no event.
                Events.postBookshelfRefresh()
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive) mView.recover(vo)
            }
            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        })
    }

    override fun delete(vo: BookTrashPov) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // Only the bookId of the entry is used to remove it.
                BookManager.deleteFromTrash(vo.bookId)
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                // The view receives the deleted vo so it can drop that entry from its list.
                if (isActive) mView.delete(vo)
            }
            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        })
    }
}
