/*
 * Reads a book's outline order from OutlineManager and writes back a reordered list, posting an
 * outline refresh event after each save.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.outline

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.vo.OutlineSortVo
import com.weldalin.mogu.mvp.model.db.manage.reality.OutlineManager

/**
 * 大纲排序 实现类
 */
class OutlineSortPresenter : OutlineSortContract.Presenter() {
    
    override fun getOutlineSort(bookId: Long) {
        object : FastTask<List<OutlineSortVo>>() {
            override fun task() = OutlineManager.getOutlineSort(bookId)
        }.runIO(object : FastTask.Result<List<OutlineSortVo>>() {
            override fun success(places: List<OutlineSortVo>) {
                if (isActive) mView.showOutlineSort(places)
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        }, mView)
    }
    
    /**
     * The list order is taken as the new order. Positions become sort values 100, 200, 300 and so
     * on, and only outlines whose stored sort differs are written.
     */
    override fun saveOutlineSort(vos: List<OutlineSortVo>) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                val place = ArrayList<Long>()
                val sort = ArrayList<Int>()
                var newSort = 0
                vos.forEach {
                    // For example, stored sorts [100, 300, 200] give new values 100, 200, 300, so
                    // only the second and third ids are added to place, with sorts 200 and 300.
                    newSort += 100
                    if (it.sort != newSort) {
                        place += it.id
                        sort += newSort
                    }
                }
                // place and sort are parallel lists. For an empty or already ordered list both are
                // empty, and the refresh is still posted.
                OutlineManager.modifySort(place, sort)
                Events.postOutlineRefresh()
                return Ignore.instance
            }

        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive) mView.callbackSaveOutlineSort()
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        }, mView)
    }
}
