/*
 * Background task that applies the user's choice for a conflicted chapter through ChapterManager,
 * with keepServer deciding which version stays, and then announces the change.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.conflict

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.event.EventRefreshChapter
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.vo.ChapterConflictVo
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager

internal class ResolveConflictTask(
        private val vo: ChapterConflictVo,
        private val keepServer: Boolean
) : FastTask<Ignore>() {

    override fun task(): Ignore {
        ChapterManager.resolveConflict(vo.chapterId, keepServer, vo)
        // Posted only if resolveConflict returns without throwing, so listeners refresh from
        // resolved data.
        Events.post(EventRefreshChapter(vo.chapterId))
        return Ignore.instance
    }
}
