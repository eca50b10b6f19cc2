/*
 * Runs the chapter conflict screen. getChapter reads the local chapter and its conflict data on an
 * IO task and gives the view one combined ChapterConflictVo. After the first successful display, a
 * sync status listener is registered that reloads the same chapter whenever its document is
 * downloaded or deleted. resolveConflict runs ResolveConflictTask in the background and tells the
 * view when it succeeds. Each view callback first checks isActive, and onDetach removes the
 * listener.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.conflict

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.docsync.client.DocumentStatus
import com.weldalin.docsync.client.StatusStage
import com.weldalin.docsync.client.StatusStageListener
import com.weldalin.mogu.data.vo.ChapterConflictVo
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager
import com.weldalin.mogu.tool.util.ToastHelper

class ChapterConflictPresenter : ChapterConflictContract.Presenter() {
    /**
     * Conflict fields keyed "title", "content", "wordCount" and "updatedAt". An absent key becomes
     * null in the VO, and a value of another type makes its cast throw inside the task.
     */
    private lateinit var mConflictData: Map<String, Any>
    /**
     * Created and registered at most once per presenter. The isInitialized checks stop reloads
     * from adding duplicates and let onDetach skip removal when nothing was registered.
     */
    private lateinit var mStatusStateListener: StatusStageListener

    override fun getChapter(chapterId: Long) {
        object : FastTask<ChapterConflictVo>() {
            override fun task(): ChapterConflictVo {
                val po = ChapterManager.optChapter(chapterId)
                if (po != null) {
                    mConflictData = WriterSync.manager().getConflictData(chapterId)
                    return ChapterConflictVo(po.id, po.title, po.content, po.wordCount, po.updatedAt,
                            mConflictData["title"] as String?, mConflictData["content"] as String?,
                            mConflictData["wordCount"] as Int?, mConflictData["updatedAt"] as Long?)
                }
                // A deleted chapter ends the task by throwing info(...) instead of returning a VO,
                // and the info callback below shows the message and closes the screen.
                throw info("该章节已被删除")
            }
        }.runIO(object : FastTask.Result<ChapterConflictVo>() {
            override fun success(vo: ChapterConflictVo) {
                if (isActive) {
                    mView.showChapter(vo)
                    // Runs after every successful load, including reloads started by the listener
                    // itself, so it must stay idempotent.
                    afterShowChapter(vo)
                }
            }
            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
            override fun info(message: String) {
                if (isActive) {
                    ToastHelper.showS(context, message)
                    mView.finish()
                }
            }
        }, mView)
    }

    private fun afterShowChapter(vo: ChapterConflictVo) {
        if (!this::mStatusStateListener.isInitialized) {
            mStatusStateListener = object : StatusStageListener {
                override fun onStatusStageChange(stage: StatusStage, statuses: Set<DocumentStatus>) {
                    // 冲突章节的文档下载或删除后，刷新数据
                    if (stage == StatusStage.DOWNLOADED || stage == StatusStage.DELETED) {
                        for (status in statuses) {
                            // Matches against the vo captured at first registration, whose chapter
                            // id stays the same across reloads. For example, a DELETED status for
                            // this id triggers a reload, optChapter returns null and the screen
                            // closes through info.
                            if (vo.chapterId == status.cid) {
                                getChapter(vo.chapterId)
                                // One matching status is enough, so each event causes at most one
                                // reload.
                                break
                            }
                        }
                    }
                }
            }
            WriterSync.statusManger().addStatusStageListener(mStatusStateListener)
        }
    }

    override fun resolveConflict(vo: ChapterConflictVo, keepServer: Boolean) {
        ResolveConflictTask(vo, keepServer).runIO(object : FastTask.Result<Ignore>() {
            override fun success(chapter: Ignore) {
                if (isActive) mView.callbackResolveConflict()
            }
            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        })
    }

    /**
     * Without this removal the status manager would keep the listener and go on reloading for a
     * detached presenter.
     */
    override fun onDetach() {
        if (this::mStatusStateListener.isInitialized) {
            WriterSync.statusManger().delStatusStageListener(mStatusStateListener)
        }
    }
}
