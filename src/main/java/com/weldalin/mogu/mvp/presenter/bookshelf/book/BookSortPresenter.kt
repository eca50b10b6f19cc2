/*
 * Reorders a group's contents: getBookSort fetches the places through GetBookSortTask, and
 * saveBookSort writes them through SaveBookSortTask, both run via runIO with mView. Results reach
 * the view only while isActive holds, and errors go to mView.fail.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.book

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.vo.OperatePlace

class BookSortPresenter : BookSortContract.Presenter() {
    override fun getBookSort(groupId: Long) {
        GetBookSortTask(groupId).runIO(object : FastTask.Result<List<OperatePlace>>() {
            override fun success(places: List<OperatePlace>) {
                if (isActive) {
                    mView.showBookSort(places)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    mView.fail(error, info)
                }
            }
        }, mView)
    }

    override fun saveBookSort(places: List<OperatePlace>) {
        SaveBookSortTask(places).runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive) {
                    // The save carries no data back, so the view is told only that the write
                    // finished and does not receive the renumbered order.
                    mView.saveBookSort()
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
