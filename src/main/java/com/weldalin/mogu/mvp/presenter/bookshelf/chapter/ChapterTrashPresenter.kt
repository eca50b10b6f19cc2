/*
 * Loads a book's trashed chapters for the view, recovers or deletes single chapters, and reloads
 * when sync reports chapter documents changing. View requests go through getChapterTrash into
 * mThrottle, which runs getChapterTrashFinal. That task reads the trash list from ChapterManager
 * and builds an ItemDiffer against the view's current adapter list for showChapterTrash. The first
 * load also registers a sync status listener that feeds back into getChapterTrash, and onDetach
 * destroys the throttle and removes that listener. Every callback checks isActive() before
 * touching mView.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.chapter

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.docsync.client.DocumentStatus
import com.weldalin.docsync.client.StatusStage
import com.weldalin.docsync.client.StatusStageListener
import com.weldalin.mogu.data.vo.ChapterTrashVo
import com.weldalin.mogu.mvp.model.biz.writer.SyncConfig
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager
import com.weldalin.mogu.tool.util.diff.DiffCalculator
import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.ItemDiffer
import com.weldalin.mogu.tool.util.rxjava.ThrottleLatest

/**
 * 作用：章节回收站
 */
class ChapterTrashPresenter : ChapterTrashContract.Presenter() {
    /**
     * The only caller of getChapterTrashFinal, so view requests and sync-triggered reloads both
     * reach the load through it.
     */
    private val mThrottle = ThrottleLatest { this.getChapterTrashFinal() }
    /**
     * Kept for the presenter's whole life and passed to each ItemDiffer, so every diff shares this
     * one calculator.
     */
    private var mCalculator = ItemDiffer.calculator()
    /**
     * Set only by watchDocument; as a lateinit field it must be checked with isInitialized before
     * use, or reading it throws.
     */
    private lateinit var mStatusStateListener: StatusStageListener


    override fun getChapterTrash() {
        mThrottle.input()
    }

    private fun getChapterTrashFinal() {
        object : FastTask<ItemDiffer>() {
            override fun task(): ItemDiffer {
                watchDocument()
                // Locking on the presenter keeps two loads from reading the list and diffing with
                // the shared calculator at the same time.
                synchronized(this@ChapterTrashPresenter) {
                    val trashList = ChapterManager.getChapterTrashList(mView.bookId)
                    return ItemDiffer(trashList, mView.adapterList, mCalculator)
                }
            }
        }.runIO(object : FastTask.Result<ItemDiffer>() {
            override fun success(itemDiffer: ItemDiffer) {
                if (isActive()) {
                    mView.showChapterTrash(itemDiffer)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) {
                    mView.fail(error, info)
                }
            }
        }, mView)
    }

    override fun recoverChapter(vo: ChapterTrashVo) {
        // On success, recover and delete drop only the given item from the view instead of
        // reloading the whole list.
        RecoverChapterTask(vo).runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive()) {
                    mView.removeChapterTrash(vo)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) {
                    mView.fail(error, info)
                }
            }
        }, mView)
    }

    override fun deleteChapter(vo: ChapterTrashVo) {
        DeleteChapterTask(vo).runIO(object : FastTask.Result<Ignore>() {
            override fun success(ignore: Ignore) {
                if (isActive()) {
                    mView.removeChapterTrash(vo)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) {
                    mView.fail(error, info)
                }
            }
        }, mView)
    }

    private fun watchDocument() {
        // Registration happens only while the field is unset, so later loads reuse the existing
        // listener.
        if (!this::mStatusStateListener.isInitialized) {
            mStatusStateListener = object : StatusStageListener {
                override fun onStatusStageChange(stage: StatusStage, set: Set<DocumentStatus>) {
                    // Only stages that may change the document count are checked. The first chapter
                    // status causes one reload and ends the scan.
                    if (stage.maybeDocumentCountChange()) {
                        // 有类型为13的文档变化时重新加载
                        for (s in set) {
                            if (s.type == SyncConfig.Chapter.DOCUMENT_TYPE) {
                                getChapterTrash()
                                return
                            }
                        }
                    }
                }
            }
            WriterSync.statusManger().addStatusStageListener(mStatusStateListener)
        }
    }

    override fun onDetach() {
        mThrottle.destroy()
        // destroy观察
        if (this::mStatusStateListener.isInitialized) {
            // Skipped when no load ever ran, since reading the uninitialized lateinit field would
            // throw.
            WriterSync.statusManger().delStatusStageListener(mStatusStateListener)
        }
    }
}
