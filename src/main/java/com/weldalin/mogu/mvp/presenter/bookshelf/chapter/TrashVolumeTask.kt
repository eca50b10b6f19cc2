/*
 * Moves one volume to the trash, then clears that volume's writing record for its book; if
 * trashing throws, the cleanup does not run.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.chapter

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.vo.VolumeManageVo
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager
import com.weldalin.mogu.mvp.model.db.manage.reality.VolumeManager

internal class TrashVolumeTask(private val vo: VolumeManageVo) : FastTask<Ignore>() {
    override fun task(): Ignore {
        VolumeManager.trashVolume(vo.id)
        // 清理该分卷的写作记录
        BookManager.cleanWriting(vo.bookId, vo.id)
        return Ignore.instance
    }
}
