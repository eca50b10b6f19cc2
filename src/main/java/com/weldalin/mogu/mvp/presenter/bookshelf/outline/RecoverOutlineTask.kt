/*
 * Restores a trashed outline by its id, then posts an outline refresh event.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.outline

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.vo.OutlineTrashVo
import com.weldalin.mogu.mvp.model.db.manage.reality.OutlineManager

class RecoverOutlineTask(private val vo: OutlineTrashVo) : FastTask<Ignore>() {
    override fun task(): Ignore {
        OutlineManager.recover(vo.id)
        // Runs only after recover returns without throwing, so listeners reload data that is
        // already restored.
        Events.postOutlineRefresh()
        return Ignore.instance
    }
}
