/*
 * Loads the property order of one item and saves the order the user arranges. Each step is a
 * SettingManager call run in a FastTask on the IO side, and results go to mView only while the
 * presenter is active.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.setting

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.vo.SettingSortVo
import com.weldalin.mogu.mvp.model.db.manage.reality.SettingManager

class SettingPropertySortPresenter : SettingPropertySortContract.Presenter() {

    override fun getPropertySort(itemId: Long) {
        object : FastTask<List<SettingSortVo>>() {
            override fun task(): List<SettingSortVo> {
                return SettingManager.getPropertySort(itemId)
            }
        }.runIO(object : FastTask.Result<List<SettingSortVo>>() {
            override fun success(places: List<SettingSortVo>) {
                if (isActive) mView.showPropertySort(places)
            }
            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        }, mView)
    }
    
    override fun savePropertySort(vos: List<SettingSortVo>) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                val ids = ArrayList<Long>()
                val sorts = ArrayList<Int>()

                // Positions become 100, 200, 300 and so on, and only properties whose stored sort
                // differs are written.
                var sort = 0
                vos.forEach { vo ->
                    sort += 100
                    // Example: for vos with stored sorts 100, 300 and 200, the first is skipped
                    // and the other two are saved as 200 and 300.
                    if (vo.sort == sort) return@forEach
                    ids.add(vo.id)
                    sorts.add(sort)
                }
                
                SettingManager.modifyPropertySort(ids, sorts)
                // The refresh event is posted from the background task, before success reaches the
                // view.
                Events.postSettingContentsRefresh()
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive) mView.callbackSavePropertySort()
            }
            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        }, mView)
    }
}
