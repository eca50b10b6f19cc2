/*
 * Runs the batch screen's two actions as FastTask jobs started with runIO. One loads a group's
 * operation places from BookshelfManager. The other sends the selected book ids to BookManager's
 * trash and then posts a bookshelf refresh. Each result or error reaches the view only while
 * isActive holds, so an inactive view gets neither.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.book

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.vo.OperateBook
import com.weldalin.mogu.data.vo.OperatePlace
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager
import com.weldalin.mogu.mvp.model.db.manage.virtual.BookshelfManager

class BookBatchPresenter : BookBatchContract.Presenter() {
    override fun getBookBatch(groupId: Long) {
        object : FastTask<List<OperatePlace>>() {
            override fun task(): List<OperatePlace> {
                return BookshelfManager.getOperatePlace(groupId)
            }
        }.runIO(object : FastTask.Result<List<OperatePlace>>() {
            override fun success(places: List<OperatePlace>) {
                // The check runs when the result arrives, not when the task starts.
                if (isActive) {
                    mView.showBookBatch(places)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    mView.fail(error, info)
                }
            }
        }, mView)
    }

    override fun trash(groupId: Long, selectBooks: Set<OperateBook>) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // Only ids reach BookManager. An empty selection still arrives as an empty list
                // and still posts the refresh.
                val selectBookIds = mutableListOf<Long>().apply {
                    for (book in selectBooks) {
                        add(book.id)
                    }
                }
                BookManager.putBookIntoTrash(selectBookIds)
                // Posted from inside the task, right after the trash write.
                Events.postBookshelfRefresh()
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(places: Ignore) {
                if (isActive) {
                    mView.delete()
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
