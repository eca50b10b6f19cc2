/*
 * Renumbers volumes by list position in steps of 100 and saves only those whose stored sort
 * differs.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.chapter

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.vo.VolumeManageVo
import com.weldalin.mogu.mvp.model.db.manage.reality.VolumeManager

internal class SaveVolumeSortTask(private val vos: List<VolumeManageVo>) : FastTask<Ignore>() {
    override fun task(): Ignore {
        val vids = arrayListOf<Long>()
        val sorts = arrayListOf<Int>()
        var sort = 0
        for (vo in vos) {
            // Example: stored sorts 100, 300, 200 give targets 100, 200, 300, so only the second
            // and third volumes are saved, with 200 and 300; vids and sorts stay index-aligned.
            sort += 100
            if (vo.sort != sort) {
                vids.add(vo.id)
                sorts.add(sort)
            }
        }
        VolumeManager.modifyVolumeSort(vids, sorts)
        return Ignore.instance
    }
}
