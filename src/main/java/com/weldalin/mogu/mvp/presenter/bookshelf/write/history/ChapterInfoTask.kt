/*
 * Builds the header info for the history screen by combining the chapter's database record, for id
 * and title, with the sid of its sync document client.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.history

import com.sellarel.fdroid.utils.FastTask
import com.weldalin.docsync.client.exception.ClientDocSyncException
import com.weldalin.mogu.data.vo.ChapterHistoryInfoVo
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager

/**
 * 获取章节信息
 */
class ChapterInfoTask(
        private val chapterId: Long
) : FastTask<ChapterHistoryInfoVo>() {
    @Throws(ClientDocSyncException::class, InterruptedException::class)
    override fun task(): ChapterHistoryInfoVo {
        val chapter = ChapterManager.getChapterInfo(chapterId)
        val documentClient = WriterSync.manager().getDocumentClient(chapterId)
        // A null chapter from ChapterManager makes the !! throw, so task() throws instead of
        // producing a value.
        return ChapterHistoryInfoVo(chapter!!.id, documentClient.sid, chapter.title)
    }
}
