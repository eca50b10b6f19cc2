/*
 * Builds one book's chapter table of contents as a flat list, in which each volume row is followed
 * by its chapter rows when expanded, and gives the view an ItemDiffer against its current list.
 * Refresh requests come from getChapterContents, the RxBus event and the document-sync listener,
 * and all of them go through mThrottle into load, which builds on a FastTask via runIO. Trash and
 * create operations write through ChapterManager; only trashChapter requests a reload itself.
 * onDetach destroys the throttle and unregisters the sync listener that watchDocument registered.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.chapter

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.RxBus
import com.weldalin.docsync.client.StatusStageListener
import com.weldalin.mogu.data.event.EventRefreshChapter
import com.weldalin.mogu.data.event.EventRefreshChapterContents
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.po.writer.ChapterPo
import com.weldalin.mogu.data.vo.ChapterContents
import com.weldalin.mogu.data.vo.ChapterContentsChapterVo
import com.weldalin.mogu.data.vo.ChapterContentsVolumeVo
import com.weldalin.mogu.mvp.model.biz.writer.SyncConfig
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.cache.AppCacheHolder
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager
import com.weldalin.mogu.mvp.model.db.manage.reality.VolumeManager
import com.weldalin.mogu.tool.util.DateTimeUtil
import com.weldalin.mogu.tool.util.WriteUtil
import com.weldalin.mogu.tool.util.diff.DiffCalculator
import com.weldalin.mogu.tool.util.diff.Differ
import com.weldalin.mogu.tool.util.diff.ItemDiffer
import com.weldalin.mogu.tool.util.rxjava.ThrottleLatest
import com.trello.rxlifecycle3.android.FragmentEvent
import io.reactivex.android.schedulers.AndroidSchedulers

class ChapterContentsPresenter: ChapterContentsContract.Presenter() {
    /**
     * Every refresh request goes through this throttle, whose action is load(); onDetach destroys
     * it.
     */
    private val mThrottle = ThrottleLatest { load() }
    /**
     * The same calculator is passed to each ItemDiffer that load builds.
     */
    private var mCalculator = ItemDiffer.calculator()
    /**
     * Created lazily by watchDocument on the first load and removed from the sync status manager
     * in onDetach.
     */
    var mStatusStateListener: StatusStageListener? = null

    override fun onAttach() {
        // Subscribes on the main thread, bound to the fragment lifecycle until DESTROY_VIEW;
        // isActive drops events that arrive while no view is attached.
        object : RxBus.BindEvent<EventRefreshChapterContents>(EventRefreshChapterContents::class.java, getLifecycle(FragmentEvent.DESTROY_VIEW), AndroidSchedulers.mainThread()) {
            override fun accept(t: EventRefreshChapterContents) {
                if (isActive()) {
                    getChapterContents()
                }
            }
        }.subscribe()
    }

    /**
     * load is never called directly, so requests from events, the sync listener and trashChapter
     * all pass through the throttle first.
     */
    override fun getChapterContents() {
        mThrottle.input()
    }

    private fun load() {
        object : FastTask<ItemDiffer>() {
            override fun task(): ItemDiffer {
                // Registration runs on the task's thread before building, so the listener exists
                // from the first load on.
                watchDocument()
                // The qualified this locks the presenter rather than the anonymous FastTask, so
                // two loads never build and diff against mView.adapterList at the same time.
                synchronized(this@ChapterContentsPresenter) {
                    val bookId = mView.bookId
                    // Id of the last written chapter, compared with each chapter id below to set
                    // its writing flag.
                    val lastWriteChapterId = WriteUtil.parseLastChapterId(BookManager.getBook(bookId).lastWrite)
                    // 获取章节列表
                    val chapterContentsOrderByDesc = AppCacheHolder.getChapterContentsOrderByDesc()
                    val allVolume = VolumeManager.getVolumeInContents(bookId, chapterContentsOrderByDesc)
                    val allChapter = ChapterManager.getChapterInContents(bookId, chapterContentsOrderByDesc)
                    // 数据转换处理
                    val map = HashMap<Long, MutableList<ChapterPo>>(allVolume.size)
                    for (po in allChapter) {
                        val list = map[po.volumeId] ?: ArrayList<ChapterPo>().also{ map[po.volumeId] = it }
                        list.add(po)
                    }
                    // Snapshot of the rows currently shown, used both to keep each volume's expand
                    // state and as the old side of the diff.
                    val oldList = mView.adapterList
                    val list = ArrayList<ChapterContents>()
                    for (vp in allVolume) {
                        val volumeId = vp.id
                        val chapterList = map[volumeId]
                        val childs: List<ChapterContentsChapterVo>
                        var volumeWords = 0
                        // Set when any chapter of the volume is the last written one; it marks the
                        // volume and decides its default expansion.
                        var writing = false
                        if (chapterList != null) {
                            childs = ArrayList(chapterList.size)
                            for (cc in chapterList) {
                                // Raw Int word counts are summed here, and
                                // WriteUtil.formatBookWords formats the total for the volume row.
                                volumeWords += cc.wordCount
                                val vo = ChapterContentsChapterVo(cc.id, cc.bookId, cc.title, cc.sort, "${cc.wordCount}字", cc.volumeId,
                                                    DateTimeUtil.string(cc.updatedAt, "yyyy.MM.dd HH:mm"), lastWriteChapterId == cc.id)
                                if (vo.writing) writing = true
                                childs.add(vo)
                            }
                        } else {
                            // A volume without chapters still gets a row, with 0 words and 0
                            // chapters.
                            childs = emptyList()
                        }
                        val v = ChapterContentsVolumeVo(volumeId, vp.bookId, vp.name, vp.sort,
                                                    "${WriteUtil.formatBookWords(volumeWords)}字")
                        v.count = "${childs.size}章"
                        v.childs = childs
                        list.add(v)
                        // The previous row is matched by equals through indexOf; a hit is cast to
                        // ChapterContentsVolumeVo, so the match must be a volume row.
                        val oldItem = oldList.indexOf(v).let { if (it==-1) null else oldList[it] }
                        if (oldItem != null) {
                            // 上次展开
                            v.isExpand = (oldItem as ChapterContentsVolumeVo).isExpand
                        } else {
                            // 首次打开内容页，默认展开有当前写章节的卷
                            v.isExpand = writing
                        }
                        v.writing = writing
                        // Chapter rows follow their volume only when it is expanded: volume A
                        // expanded with two chapters and B collapsed give [A, a1, a2, B].
                        if (v.isExpand) {
                            list.addAll(childs)
                        }
                    }
                    return ItemDiffer(list, oldList, mCalculator)
                }
            }
        }.runIO(object: FastTask.Result<ItemDiffer>() {
            override fun success(itemDiff: ItemDiffer) {
                // A result that arrives after the view is gone is dropped.
                if (isActive()) mView.showChapterContents(itemDiff)
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) mView.fail(error, info)
            }
        }, mView)
    }

    /**
     * On the task, this trashes the chapter, calls BookManager.cleanWriting for its book, volume
     * and id, requests a throttled reload and posts EventRefreshChapter with the id. No success
     * handler is needed because the reload refreshes the list.
     */
    override fun trashChapter(vo: ChapterContentsChapterVo) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                ChapterManager.trashChapter(vo.id)
                BookManager.cleanWriting(vo.bookId, vo.volumeId, vo.id)
                getChapterContents()
                Events.post(EventRefreshChapter(vo.id))
                return Ignore.instance
            }
        }.runIO(object: FastTask.Result<Ignore>() {
            override fun fail(error: Throwable, info: String) {
                if (isActive()) mView.fail(error, info)
            }
        }, mView)
    }

    override fun createChapterInVolume(item: ChapterContentsVolumeVo) {
        createChapter(item.bookId, item.id, null)
    }

    override fun createChapterFront(vo: ChapterContentsChapterVo) {
        // Passes the chapter id negated, whereas createChapterBehind passes it unchanged and
        // createChapterInVolume passes null; ChapterManager.create receives this as the anchor.
        createChapter(vo.bookId, vo.volumeId, -vo.id)
    }

    override fun createChapterBehind(vo: ChapterContentsChapterVo) {
        createChapter(vo.bookId, vo.volumeId, vo.id)
    }

    /**
     * The title is guessed by WriteUtil.guessChapterTitle from the volume's last chapter, or is a
     * fixed first-chapter title when the volume is empty, and is then wrapped by
     * WriteUtil.unnamedChapter; create also gets an empty string and 0. start and stop show and
     * hide a dialog around the task.
     */
    private fun createChapter(bookId: Long, volumeId: Long, anchorChapterId: Long?) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                val chapterEnd = ChapterManager.getChapterInVolumeEnd(volumeId)
                val string = if (chapterEnd != null) WriteUtil.guessChapterTitle(chapterEnd.title) else "第一章"
                ChapterManager.create(bookId, volumeId, WriteUtil.unnamedChapter(string), "", 0, anchorChapterId)
                return Ignore.instance
            }
        }.runIO(object: FastTask.Result<Ignore>() {
            override fun start() {
                showDialog()
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive()) mView.fail(error, info)
            }

            override fun stop() {
                hideDialog()
            }
        }, mView)
    }

    /**
     * 注册文档状态监听，在加载任务的线程中调用
     */
    private fun watchDocument() {
        // The null check keeps one listener per presenter, so repeated loads do not register it
        // again.
        if(mStatusStateListener == null) {
            mStatusStateListener = StatusStageListener { stage, documents ->
                if (stage.maybeDocumentCountChange()) {
                    for (status in documents) {
                        // Only volume or chapter statuses trigger a reload, and the break limits it
                        // to one per callback.
                        if (status.type == SyncConfig.Volume.DOCUMENT_TYPE || status.type == SyncConfig.Chapter.DOCUMENT_TYPE) {
                            getChapterContents()
                            break
                        }
                    }
                }
            }
            // 在IO线程中去生成的同步监听
            WriterSync.statusManger().addStatusStageListener(mStatusStateListener)
        }
    }

    /**
     * Destroys the throttle that drives load, then unregisters the sync listener if one was
     * created.
     */
    override fun onDetach() {
        mThrottle.destroy()
        if (mStatusStateListener != null) {
            WriterSync.statusManger().delStatusStageListener(mStatusStateListener)
        }
    }
}
