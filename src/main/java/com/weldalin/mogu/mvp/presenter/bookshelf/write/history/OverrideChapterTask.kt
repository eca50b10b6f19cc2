/*
 * Replaces a chapter's stored content with a chosen history version and announces the change with
 * EventRefreshChapter, returning Ignore since callers only need completion.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.history

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.docsync.client.exception.ClientDocSyncException
import com.weldalin.mogu.data.dto.ChapterHistoryDto
import com.weldalin.mogu.data.event.EventRefreshChapter
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager
import com.weldalin.mogu.tool.util.WriteUtil

/**
 * 覆盖章节
 *
 * 直接保存到数据库, 并推送更改消息
 */
class OverrideChapterTask(
        private val chapterId: Long,
        private val history: ChapterHistoryDto
) : FastTask<Ignore>() {
    @Throws(ClientDocSyncException::class, InterruptedException::class)
    override fun task(): Ignore {
        // Word count is recomputed from the same history content, so it matches the saved text.
        ChapterManager.modify(chapterId, null, history.content, WriteUtil.wordsCount(history.content))
        // Posted after modify returns, so a throwing modify posts no event.
        Events.post(EventRefreshChapter(chapterId))
        return Ignore.instance
    }
}
