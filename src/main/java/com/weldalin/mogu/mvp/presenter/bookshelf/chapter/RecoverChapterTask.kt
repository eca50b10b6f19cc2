/*
 * Restores one trashed chapter through ChapterManager using its id and volume id; the result is
 * Ignore, so callers learn only success or failure.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.chapter

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.vo.ChapterTrashVo
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager

internal class RecoverChapterTask(private val vo: ChapterTrashVo) : FastTask<Ignore>() {
    override fun task(): Ignore {
        ChapterManager.recoverChapter(vo.id, vo.volumeId)
        return Ignore.instance
    }
}
