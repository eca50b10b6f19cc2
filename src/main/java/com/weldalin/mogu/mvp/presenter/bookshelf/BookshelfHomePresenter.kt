/*
 * Builds the bookshelf home list and pushes it to the view as a diff plus a list of sync
 * conflicts. Every reload request, whether from the refresh event, a new ad layer or a sync status
 * change, goes through mThrottle, whose callback getBookshelfDataFinal does the work inside a
 * FastTask. That task assembles the items, diffs them against the view's current adapter list with
 * the shared mCalculator, and looks up conflicts. onAttach subscribes to the refresh event, and
 * onDetach destroys the throttle and removes the status listener.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.RxBus
import com.weldalin.docsync.client.DocumentStatus
import com.weldalin.docsync.client.StatusStage
import com.weldalin.docsync.client.StatusStageListener
import com.weldalin.mogu.data.doo.AppTask
import com.weldalin.mogu.data.dto.AdColumnDto
import com.weldalin.mogu.data.event.EventRefreshBookshelf
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.pov.ChapterConflictIndexPov
import com.weldalin.mogu.data.vo.BookshelfWriting
import com.weldalin.mogu.data.vo.Vo
import com.weldalin.mogu.mvp.model.biz.writer.SyncConfig
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager
import com.weldalin.mogu.mvp.model.db.manage.virtual.BookshelfManager
import com.weldalin.mogu.tool.util.WriteUtil
import com.weldalin.mogu.tool.util.diff.DiffCalculator
import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.ItemDiffer
import com.weldalin.mogu.tool.util.rxjava.ThrottleLatest
import com.trello.rxlifecycle3.android.FragmentEvent
import io.reactivex.android.schedulers.AndroidSchedulers

class BookshelfHomePresenter: BookshelfHomeContract.Presenter() {
    /**
     * Created and registered by watchDocument on the first load, not at attach.
     */
    private lateinit var mStatusStateListener: StatusStageListener
    /**
     * Kept across loads and shared by every ItemDiffer this presenter builds.
     */
    private var mCalculator = ItemDiffer.calculator()
    private val mThrottle = ThrottleLatest {
        getBookshelfDataFinal()
    }
    /**
     * Ad entry placed into the list on each load; null means no ad is added.
     */
    private var mAdLayer: AdColumnDto? = null

    override fun onAttach() {
        super.onAttach()
        // Bound to the DESTROY_VIEW lifecycle event, so the subscription ends with the fragment's
        // view; events are delivered on the main thread.
        object : RxBus.BindEvent<EventRefreshBookshelf>(EventRefreshBookshelf::class.java, getLifecycle(FragmentEvent.DESTROY_VIEW), AndroidSchedulers.mainThread()) {
            override fun accept(t: EventRefreshBookshelf) {
                if (isActive()) {
                    getBookshelfData()
                }
            }
        }.subscribe()
    }

    override fun getBookshelfData() {
        mThrottle.input()
    }

    override fun setAdLayer(dto: AdColumnDto?) {
        mAdLayer = dto
        // Passing null clears the ad without a reload, so it disappears only on the next load.
        if (dto != null) {
            getBookshelfData()
        }
    }

    override fun createBook(name: String) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                BookManager.create(name)
                Events.postBookshelfRefresh()
                // 静默上报创建书籍
                AppTask.reportSilence("create_book", mapOf("name" to name))
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            // No success callback is overridden here, so the view is told only about failures.
            override fun fail(error: Throwable, info: String) {
                if (isActive()) {
                    mView.fail(error, info)
                }
            }
        }, mView)
    }

    /**
     * 绑定广告
     */
    private fun bindAdColumn(books: ArrayList<Vo>) {
        // Appended wherever the list currently ends, so the caller's order of calls decides where
        // the ad lands.
        mAdLayer?.let { books.add(it) }
    }

    /**
     * 监听文档状态
     */
    private fun watchDocument() {
        if (!::mStatusStateListener.isInitialized) {
            mStatusStateListener = object : StatusStageListener {
                override fun onStatusStageChange(stage: StatusStage, documents: Set<DocumentStatus>) {
                    // A reload is triggered only at stages that may change the document count, and
                    // only when some status is a group's or a book's.
                    if (stage.maybeDocumentCountChange()) {
                        val isCloudListChange = documents.any { it.type == SyncConfig.Group.DOCUMENT_TYPE || it.type == SyncConfig.Book.DOCUMENT_TYPE }
                        if (isCloudListChange) {
                            getBookshelfData()
                        }
                    }
                }
            }
            WriterSync.statusManger().addStatusStageListener(mStatusStateListener)
        }
    }

    override fun onDetach() {
        mThrottle.destroy()
        // The listener is removed only if watchDocument ever ran, since the lateinit field is
        // otherwise unset.
        if (::mStatusStateListener.isInitialized) {
            WriterSync.statusManger().delStatusStageListener(mStatusStateListener)
        }
    }

    private fun getBookshelfDataFinal() {
        object : FastTask<Pair<ItemDiffer, List<ChapterConflictIndexPov>>>() {
            override fun task(): Pair<ItemDiffer, List<ChapterConflictIndexPov>> {
                watchDocument()
                // Locks on the presenter so two loads never build lists or use mCalculator at the
                // same time.
                synchronized(this@BookshelfHomePresenter) {
                    val lists = BookshelfManager.getBookPlace()
                    // Capacity leaves room for the entries put ahead of the shelf places, such as
                    // the continue-writing card and the ad.
                    val books = ArrayList<Vo>(lists.size + 3)
                    // Example with an ad set: an empty shelf yields [new-book entry, ad]; three
                    // places plus a last-written book yield [continue entry, ad, place1, place2,
                    // place3].
                    if (lists.isEmpty()) {
                        // 没有书籍，引导开始创作
                        val vo = BookshelfWriting.createNewBook()
                        books.add(vo)
                        bindAdColumn(books)
                    } else {
                        BookManager.lastWriteBook?.let { lastWriteBook ->
                            val lastChapterId = WriteUtil.parseLastChapterId(lastWriteBook.lastWrite)
                            val lastChapter = ChapterManager.getChapterInfo(lastChapterId)
                            // If the last chapter can't be found, no continue entry is added and
                            // the list starts with the ad or the places.
                            if (lastChapter != null) {
                                val words = ChapterManager.getWordTotalByBookId(lastWriteBook.id)
                                books.add(BookshelfWriting.continueWrite(lastWriteBook, lastChapter, words))
                            }
                        }
                        bindAdColumn(books)
                        books.addAll(lists)
                    }
                    // 计算出差异
                    val itemDiffer = ItemDiffer(books, mView.getAdapterList(), mCalculator)
                    // 书籍列表再检查同步冲突
                    val conflicts = try {
                        val manager = WriterSync.manager()
                        val clientConflicts = manager.findConflict()
                        // The chapter index lookup runs only when the sync manager reports
                        // conflicts.
                        if (clientConflicts.isNotEmpty()) {
                            ChapterManager.getChapterConflictIndex(clientConflicts)
                        } else {
                            emptyList()
                        }
                    } catch (e: Exception) {
                        emptyList()
                    }
                    return Pair(itemDiffer, conflicts)
                }
            }
        }.runIO(object : FastTask.Result<Pair<ItemDiffer, List<ChapterConflictIndexPov>>>() {
            override fun success(pair: Pair<ItemDiffer, List<ChapterConflictIndexPov>>) {
                if (isActive()) {
                    mView.showBookshelfData(pair.first, pair.second)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) {
                    mView.fail(error, info)
                }
            }
        })
    }
}
