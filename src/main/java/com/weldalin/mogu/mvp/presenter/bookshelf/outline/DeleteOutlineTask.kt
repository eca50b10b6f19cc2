/*
 * Deletes one trashed outline by its id through OutlineManager and returns the shared Ignore
 * instance, since callers only need to know it finished.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.outline

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.vo.OutlineTrashVo
import com.weldalin.mogu.mvp.model.db.manage.reality.OutlineManager

class DeleteOutlineTask(private val vo: OutlineTrashVo) : FastTask<Ignore>() {
    override fun task(): Ignore {
        OutlineManager.delete(vo.id)
        return Ignore.instance
    }
}
