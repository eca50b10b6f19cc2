/*
 * Drives a chapter-editing screen: it loads or prepares a chapter off the main thread, hands it to
 * the view, then keeps it in step with sync and local change events and writes edits, quick-input
 * phrases, fee changes and deletions back through the managers. Every database step runs in a
 * FastTask on the IO side, and each result callback drops its outcome once the presenter is no
 * longer active. mWriteChapter is set only when getWriteChapter succeeds, so every other operation
 * depends on that load having finished first. Refresh and save tasks lock on the presenter so a
 * reload never interleaves with a save.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.RxBus
import com.weldalin.docsync.client.DocumentStatus
import com.weldalin.docsync.client.StatusStage
import com.weldalin.docsync.client.StatusStageListener
import com.weldalin.mogu.data.doo.WriteChapter
import com.weldalin.mogu.data.doo.WriteContext
import com.weldalin.mogu.data.event.EventRefreshChapter
import com.weldalin.mogu.data.po.writer.ChapterPo
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager
import com.weldalin.mogu.mvp.model.db.manage.reality.VolumeManager
import com.weldalin.mogu.tool.util.WriteUtil
import com.weldalin.mogu.tool.util.rxjava.ThrottleLatest
import com.trello.rxlifecycle3.android.FragmentEvent
import io.reactivex.android.schedulers.AndroidSchedulers

class WriteChapterPresenter : WriteChapterContract.Presenter() {

    /**
     * Set only by getWriteChapter's success callback; as a lateinit property, reading it before
     * then throws UninitializedPropertyAccessException.
     */
    private lateinit var mWriteChapter:WriteChapter

    /**
     * Change notifications from both listeners pass through here as a text label, and it calls
     * updateWriteChapterFinial with the label it receives.
     */
    private val mThrottle = ThrottleLatest { updateWriteChapterFinial(it as String) }
    /**
     * Kept so onDetach can unregister the same listener, and used as a flag so listeners are
     * attached only once.
     */
    private var mStatusStateListener: StatusStageListener? = null

    /**
     * Starts writer sync when the presenter initialises; nothing is prepared for the view here.
     */
    override fun onInit(initAsync: Boolean): Any? {
        WriterSync.keepSyncStartup()
        return null
    }

    override fun getWriteChapter(writeContext: WriteContext) {
        object : FastTask<WriteChapter>() {
            override fun task(): WriteChapter {
                var title = ""
                var content = ""
                var chapterConflict = false

                val book = BookManager.getBook(writeContext.bookId)
                // An existing chapter is looked up only when the context says it was created; if
                // that lookup finds nothing, the code below treats it like a new chapter.
                val chapter = if (writeContext.isCreated) {
                    ChapterManager.optChapter(writeContext.chapterId)
                } else {
                    // 新建章节
                    null
                }
                if (chapter != null) {
                    // 已存在的章节
                    title = chapter.title
                    content = chapter.content

                    // The conflict flag is computed only for stored chapters; new chapters keep
                    // false.
                    chapterConflict = WriterSync.manager().hasConflict(chapter.id)
                }else {
                    // A new chapter without a volume takes the last-edited volume when the book
                    // records one and that volume still exists, otherwise the volume at the end of
                    // the contents; if neither applies, it stays without a volume.
                    if (!writeContext.hasVolume()) {
                        if (book.lastWrite != null) {
                            // 上次编辑的分卷
                            val volumeId = WriteUtil.parseLastVolumeId(book.lastWrite)
                            if (VolumeManager.exist(volumeId, false)) {
                                writeContext.volumeId = volumeId
                            }
                        } else {
                            // 目录末尾的分卷
                            val volume = VolumeManager.getInContentsEnd(writeContext.bookId)
                            if (volume != null) {
                                writeContext.volumeId = volume.id
                            }
                        }
                    }
                    // 查询上一章
                    val chapterInVolume = if (writeContext.hasVolume()) {
                        ChapterManager.getChapterInVolumeEnd(writeContext.volumeId)
                    } else {
                        null
                    }
                    if (chapterInVolume != null) {
                        title = WriteUtil.guessChapterTitle(chapterInVolume.title)
                    }
                    if (title.isEmpty()) {
                        title = "第一章"
                    }
                }

                // 付费
                val fee = book.fee / 100f
                return WriteChapter(writeContext, title, content, fee, chapterConflict)
            }
        }.runIO(object : FastTask.Result<WriteChapter>() {
            override fun success(writeChapter: WriteChapter) {
                // Results arriving after the presenter stops being active are discarded, so a
                // closed screen is never touched.
                if (!isActive) return
                mWriteChapter = writeChapter
                mView.showWriteChapter(mWriteChapter)
                // Listeners are attached only after the first successful show, because their
                // handlers read mWriteChapter.
                afterChapterShow()
            }

            override fun fail(error: Throwable, info: String) {
                if (!isActive) return
                mView.fail(error, info)
            }
        }, mView)
    }

    private fun afterChapterShow() {
        if (mStatusStateListener == null) {
            // 监听多端状态变化
            mStatusStateListener = object : StatusStageListener {
                override fun onStatusStageChange(stage: StatusStage, set: Set<DocumentStatus>) {
                    // Only download and delete stages matter; the loop stops at the first status
                    // for this chapter, so one event triggers at most one refresh.
                    if (stage == StatusStage.DOWNLOADED || stage == StatusStage.DELETED) {
                        for (status in set) {
                            if (mWriteChapter.isSameChapter(status.cid)) {
                                // 其它设备下载或删除了本章节
                                updateWriteChapter("在其它设备上")
                                break
                            }
                        }
                    }
                }
            }.also { WriterSync.statusManger().addStatusStageListener(it) }

            // 监听本地状态变化
            object : RxBus.BindEvent<EventRefreshChapter>(EventRefreshChapter::class.java, getLifecycle(FragmentEvent.DESTROY_VIEW), AndroidSchedulers.mainThread()) {
                override fun accept(t: EventRefreshChapter) {
                    if (isActive && mWriteChapter.isSameChapter(t.chapterId)) {
                        updateWriteChapter("在当前设备上")
                    }
                }
            }.subscribe()
        }
    }

    private fun updateWriteChapter(env: String) {
        mThrottle.input(env)
    }

    /**
     * Reloads the chapter from the database and returns an empty string on success or a message
     * built from env when the chapter no longer exists; the view receives that string either way.
     */
    private fun updateWriteChapterFinial(env: String) {
        object : FastTask<String>() {
            override fun task(): String {
                // Locks the same monitor as saveChapter so a reload never reads or refreshes the
                // chapter halfway through a save.
                synchronized(this@WriteChapterPresenter) {
                    val id = mWriteChapter.chapterId
                    val chapter: ChapterPo? = ChapterManager.optChapter(id)
                    if (chapter == null) {
                        // 章节已被删除
                        return "$env，该章节已被删除"
                    }
                    val conflict = WriterSync.manager().hasConflict(chapter.id)
                    mWriteChapter.refresh(chapter.title, chapter.content, conflict)
                }
                return ""
            }
        }.runIO(object : FastTask.Result<String>() {
            override fun success(error: String) {
                if (!isActive) return
                mView.updateWriteChapter(error)
            }

            override fun fail(error: Throwable, info: String) {
                if (!isActive) return
                mView.fail(error, info)
            }
        }, mView)
    }

    override fun onDetach() {
        // 取消刷新状态
        mThrottle.destroy()
        if (mStatusStateListener != null) {
            WriterSync.statusManger().delStatusStageListener(mStatusStateListener!!)
        }
    }

    /**
     * Existing chapters are updated with the flashed title, content and word count; new ones are
     * created, taking the default volume when the context has none, and the new ids are written
     * back into the context.
     */
    override fun saveChapter(updateFromUser: Boolean, afterSave:(() -> Unit)?) {
        object : FastTask<Ignore?>() {
            override fun task(): Ignore {
                synchronized(this@WriteChapterPresenter) {
                    // contest is the same object as mWriteChapter.writeContext, so the ids
                    // assigned below are visible when markWriting reads them.
                    val contest = mWriteChapter.writeContext
                    mWriteChapter.flash()
                    if (contest.isCreated) {
                        ChapterManager.modify(mWriteChapter.writeContext.chapterId,
                                WriteUtil.unnamedChapter(mWriteChapter.titleFlash),
                                mWriteChapter.contentFlash,
                                mWriteChapter.wordsFlash)
                    } else {
                        var volumeId = 0L
                        if (contest.hasVolume()) {
                            volumeId = contest.volumeId
                        } else {
                            volumeId = VolumeManager.createDefaultVolume(contest.bookId)
                        }
                        val chapterId = ChapterManager.create(
                            contest.bookId, volumeId,
                            WriteUtil.unnamedChapter(mWriteChapter.title),
                            mWriteChapter.content,
                            mWriteChapter.words)
                        mWriteChapter.writeContext.volumeId = volumeId
                        mWriteChapter.writeContext.chapterId = chapterId
                    }
                    // Only saves started by the user record the chapter as the book's current
                    // writing position.
                    if (updateFromUser) {
                        // 由用户触发的保存
                        BookManager.markWriting(
                            contest.bookId,
                            contest.volumeId,
                            contest.chapterId
                        )
                    }
                }
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore?>() {
            override fun success(result: Ignore?) {
                if (!isActive) return
                mView.chapterSaved()
                // afterSave runs only after a successful save while the presenter is active.
                afterSave?.invoke()
            }

            override fun fail(error: Throwable, info: String) {
                if (!isActive) return
                mView.fail(error, info)
            }
        }, mView)
    }

    override fun getQuickInput() {
        object : FastTask<List<String>>() {
            override fun task(): List<String> {
                // Quick-input phrases are stored as one value per book and split into a list by
                // WriteUtil.
                val quickInput = BookManager.getQuickInput(mWriteChapter.writeContext.bookId)
                return WriteUtil.parseQuickInput(quickInput)
            }
        }.runIO(object : FastTask.Result<List<String>>() {
            override fun success(quickInputList: List<String>) {
                if (!isActive) return
                mView.showQuickInput(quickInputList)
            }

            override fun fail(error: Throwable, info: String) {
                // The stack trace is printed even if the presenter is no longer active.
                error.printStackTrace();
                if (!isActive) return
                mView.fail(error, info)
            }
        }, mView)
    }

    override fun createQuickInput(quickInputList: MutableList<String>, text: String) {
        object : FastTask<List<String>>() {
            override fun task(): List<String> {
                // The new phrase goes to the front of the caller's own list, which is then packed
                // and stored whole, so the list shown afterwards is the same mutated instance.
                quickInputList.add(0, text)
                BookManager.modifyQuickInput(mWriteChapter.writeContext.bookId, WriteUtil.packingQuickInput(quickInputList))
                return quickInputList
            }
        }.runIO(object : FastTask.Result<List<String>>() {
            override fun success(quickInputList: List<String>) {
                if (!isActive) return
                mView.showQuickInput(quickInputList)
            }

            override fun fail(error: Throwable, info: String) {
                if (!isActive) return
                mView.fail(error, info)
            }
        }, mView)
    }

    override fun deleteChapter() {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // A chapterId above zero marks a stored chapter; an unsaved new chapter skips the
                // database work and the screen simply finishes.
                if (mWriteChapter.chapterId > 0) {
                    ChapterManager.trashChapter(mWriteChapter.chapterId)
                    // Clearing the writing record keeps the book from pointing at the trashed
                    // chapter as its last edit.
                    BookManager.cleanWriting(mWriteChapter.bookId, mWriteChapter.volumeId, mWriteChapter.chapterId)
                }
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(result: Ignore) {
                if (!isActive) return
                mView.finish()
            }

            override fun fail(error: Throwable, info: String) {
                if (!isActive) return
                mView.fail(error, info)
            }
        }, mView)
    }

    override fun changeFunWriteFee(fee: Float) {
        // The in-memory fee changes right away, before the book fee is persisted in the
        // background, so the screen reflects it even if the write later fails.
        mWriteChapter.changeWriteFee(fee)

        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                BookManager.changeBookFee(mWriteChapter.bookId, fee)
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(result: Ignore) {
                if (!isActive) return
                mView.cbChangeFunWriteFee()
            }

            override fun fail(error: Throwable, info: String) {
                if (!isActive) return
                mView.fail(error, info)
            }
        }, mView)
    }
}
