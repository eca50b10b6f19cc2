/*
 * Reads the volume management list for one book from VolumeManager and returns it unchanged as the
 * task result.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.chapter

import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.vo.VolumeManageVo
import com.weldalin.mogu.mvp.model.db.manage.reality.VolumeManager

internal class GetVolumeManageTask(private val bookId: Long) : FastTask<List<VolumeManageVo>>() {
    override fun task(): List<VolumeManageVo> {
        return VolumeManager.getVolumeInManage(bookId)
    }
}
