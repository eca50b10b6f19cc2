/*
 * Builds the list of groups a book can move to, and performs the move; each runs as a FastTask
 * started with runIO. The list reads every group from GroupManager's dao. The move goes through
 * BookManager and then posts a bookshelf refresh. Callbacks reach the view only while isActive
 * holds.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.book

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.vo.BookMoveGroup
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager
import com.weldalin.mogu.mvp.model.db.manage.reality.GroupManager

class BookMoveGroupPresenter : BookMoveGroupContract.Presenter() {
    override fun getBookMoveGroup() {
        object : FastTask<List<BookMoveGroup>>() {
            override fun task(): List<BookMoveGroup> {
                // The order is fixed: an entry with id 0 first, then each stored group with its id
                // and name, then an entry with id -1. Two stored groups give four entries.
                return mutableListOf<BookMoveGroup>().apply {
                    add(BookMoveGroup(0))
                    for (po in GroupManager.dao().queryAll()) {
                        add(BookMoveGroup(po.id, po.name))
                    }
                    add(BookMoveGroup(-1))
                }
            }
        }.runIO(object : FastTask.Result<List<BookMoveGroup>>() {
            override fun success(vos: List<BookMoveGroup>) {
                if (isActive) {
                    mView.showBookMoveGroup(vos)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    mView.fail(error, info)
                }
            }
        }, mView)
    }

    override fun bookMoveGroup(bookIds: LongArray, groupId: Long) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // The array is turned into a list for BookManager, and all the ids move to the
                // same groupId.
                BookManager.moveToGroup(bookIds.asList(), groupId)
                Events.postBookshelfRefresh()
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive) {
                    mView.bookMoveGroup()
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
