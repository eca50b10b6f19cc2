/*
 * Loads a book's setting categories as SettingSortVo entries and saves a new order for them.
 * Saving renumbers the entries by their position in the given list, sends only the changed values
 * to SettingManager and then posts a settings refresh event. Both operations run in a FastTask and
 * report to the view only while isActive holds.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.setting

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.vo.SettingSortVo
import com.weldalin.mogu.mvp.model.db.manage.reality.SettingManager

class SettingCategorySortPresenter : SettingCategorySortContract.Presenter() {
    override fun getCategorySort(bookId: Long) {
        object : FastTask<List<SettingSortVo>>() {
            override fun task(): List<SettingSortVo> {
                return SettingManager.getCategorySort(bookId)
            }
        }.runIO(object : FastTask.Result<List<SettingSortVo>>() {
            override fun success(places: List<SettingSortVo>) {
                if (isActive) mView.showCategorySort(places)
            }
            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        }, mView)
    }

    override fun saveCategorySort(vos: List<SettingSortVo>) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                val modifyId = arrayListOf<Long>()
                val modifySort = arrayListOf<Int>()
                // sort values go up in steps of 100; only changed ones are written
                var sort = 0
                // Positions map to 100, 200, 300 and so on. For example, entries with sorts 100,
                // 300 and 200 become 100, 200 and 300, so only the second and third ids are
                // written.
                vos.forEach {
                    sort += 100
                    if (it.sort != sort) {
                        modifyId.add(it.id)
                        modifySort.add(sort)
                    }
                }
                // The two lists run in parallel: modifySort[i] is the new sort for modifyId[i].
                // The call is made even when nothing changed and both lists are empty.
                SettingManager.modifyCategorySort(modifyId, modifySort)
                Events.postSettingContentsRefresh()
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive) mView.callbackSaveCategorySort()
            }
            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        }, mView)
    }
}
