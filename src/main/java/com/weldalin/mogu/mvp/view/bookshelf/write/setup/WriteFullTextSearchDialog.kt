/*
 * Provides a bottom dialog that finds and replaces text in the chapter being written, in its
 * volume, or across the whole book. The chapter range edits the in-memory chapter text directly in
 * a ReplaceView. The volume and book ranges query FullTextSearchManager page by page in a
 * background FastTask and list the matching chapters; tapping one opens it in the same
 * ReplaceView. Every content change reported by the ReplaceView is saved through ChapterManager on
 * IO, and an EventRefreshChapter is posted. mCurrentChapterContent keeps the parent's chapter text
 * in step with those edits, mSearchSeq drops stale query results, and mPage counts the pages
 * already shown.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.setup

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.view.replace.OnReplaceListener
import com.sellarel.view.replace.ReplaceView
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseDialog
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.event.EventRefreshChapter
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.po.fts.ChapterFtsPo
import com.weldalin.mogu.data.vo.FullTextSearchVo
import com.weldalin.mogu.exception.AppException
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.FullTextSearchDelegate
import com.weldalin.mogu.mvp.model.biz.web.WebPage
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager
import com.weldalin.mogu.mvp.model.db.manage.reality.FullTextSearchManager
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.db.manage.reality.VolumeManager
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteChapterAction
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.EditTextUtil
import com.weldalin.mogu.tool.util.SimpleTextWatcher
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.WriteUtil
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * 全文搜索 & 替换
 */
class WriteFullTextSearchDialog : BaseDialog<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(), View.OnClickListener, WriteFullTextSearchAction, BaseView<Any> {
    companion object {
        fun newInstance(): WriteFullTextSearchDialog {
            return WriteFullTextSearchDialog()
        }
    }

    /**
     * Number of result pages already shown; showList increments it, and 0 means the next result
     * replaces the list instead of appending.
     */
    private var mPage = 0
    /**
     * Raised on each fresh volume or book search; callbacks capture it and ignore results when it
     * has changed, so a slower older query cannot overwrite newer results.
     */
    private var mSearchSeq = 0
    private lateinit var mSearchView: EditText
    private lateinit var mReplaceView: EditText
    private lateinit var mLoadingView: TextView

    /** 指定：章节 */
    private lateinit var mCurrentChapterContent: String
    /**
     * Stays -1 until onAttach copies the id from the parent's chapter.
     */
    private var mCurrentChapterId = -1L
    private lateinit var mRangeChapterView: View
    private lateinit var mChapterReplace: ReplaceView
    private lateinit var mChapterOperateLayout: ViewGroup
    private lateinit var mChapterPrevView: View
    private lateinit var mChapterRepealView: View
    private lateinit var mChapterReplaceView: View
    private lateinit var mChapterReplaceAllView: View
    private lateinit var mChapterNextView: View
    /** 指定：分卷 / 全书 */
    private lateinit var mRangeVolumeView: View
    private lateinit var mRangeBookView: View
    private lateinit var mMultiInfoView: TextView
    private lateinit var mMultiBackView: View
    private lateinit var mMultiRV: SwipeRecyclerView
    private lateinit var mMultiAdapter: FAdapter<FullTextSearchVo>
    /**
     * The list result currently opened in the ReplaceView, or null in chapter range and list view;
     * onContentChange uses it to pick which chapter to save.
     */
    private var mOperateChapterVo: FullTextSearchVo? = null

    private lateinit var mAction: WriteChapterAction
    /**
     * The selected range view; re-clicking it is a no-op apart from hiding the keyboard.
     */
    private var mLastSelectView: View? = null

    override fun init(initData: Any?, e: Throwable?) {
    }

    override fun layoutResId(): Int {
        return R.layout.dialog_write_full_text_search
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment must implement WriteChapterAction or this cast throws; reading the
        // chapter here, before initView, ensures the content exists when the default chapter range
        // is selected.
        mAction = parentFragment as WriteChapterAction
        mCurrentChapterId = mAction.writeChapter.chapterId
        mCurrentChapterContent = mAction.writeChapter.content
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notSaveInstanceState(savedInstanceState)
    }

    override fun initView(context: Context, view: View) {
        val group = view.findViewById<View>(R.id.group)
        (group.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // Portrait leaves an 88dp gap above the dialog, and landscape uses the full height.
            topMargin = if (Views.isPortrait(context)) SizeKit.dp2px(88f) else 0
        }
        group.background = DrawableKit.bg(SizeKit.dp16, SizeKit.dp16, 0, 0, Skins.color(R.color._dialogLightBg))
        group.findViewById<View>(R.id.close).setOnClickListener(this)
        group.findViewById<ViewGroup>(R.id.search).also { searchLayout ->
            mSearchView = searchLayout.getChildAt(0) as EditText
            mSearchView.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable) {
                    // Every keystroke reruns the search for the active range.
                    search(s.toString())
                }
            })
            mReplaceView = searchLayout.getChildAt(2) as EditText
        }
        group.findViewById<ViewGroup>(R.id.range).also { range ->
            mRangeChapterView = range.getChildAt(1)
            mRangeChapterView.setOnClickListener(this)
            mRangeVolumeView = range.getChildAt(2)
            mRangeVolumeView.setOnClickListener(this)
            mRangeBookView = range.getChildAt(3)
            mRangeBookView.setOnClickListener(this)
        }
        mChapterReplace = group.findViewById(R.id.content)
        mChapterReplace.setContentColor(SkinManager.getColor(context, R.color._title))
        group.findViewById<ViewGroup>(R.id.bottom).also { bottom ->
            mChapterOperateLayout = bottom
            mChapterPrevView = bottom.getChildAt(0).also { it.setOnClickListener(this) }
            mChapterRepealView = bottom.getChildAt(1).also { it.setOnClickListener(this) }
            mChapterReplaceView = bottom.getChildAt(2).also { it.setOnClickListener(this) }
            mChapterReplaceAllView = bottom.getChildAt(3).also { it.setOnClickListener(this) }
            mChapterNextView = bottom.getChildAt(4).also { it.setOnClickListener(this) }
        }
        mChapterReplace.setOnReplaceListener(object : OnReplaceListener {
            override fun onMoveStatus(prev: Boolean, next: Boolean) {
                // ReplaceView reports whether a previous or next match exists, and the buttons are
                // enabled to match.
                mChapterPrevView.isEnabled = prev
                mChapterNextView.isEnabled = next
            }

            override fun onActionStatus(repeal: Boolean, replace: Boolean) {
                mChapterRepealView.isEnabled = repeal
                mChapterReplaceView.isEnabled = replace
                // Replace and replace-all share one enabled state.
                mChapterReplaceAllView.isEnabled = replace
            }

            override fun onContentChange(content: String) {
                // For an opened list result, the vo's content and match blocks are updated so its
                // row and count stay correct after returning to the list.
                if (mOperateChapterVo != null) {// 全文检索
                    val vo = mOperateChapterVo!!
                    vo.content = content
                    vo.updateSearchBlock(mChapterReplace.searchBlock)// 更新标记
                    // When the opened result is the chapter being written, the shared text is
                    // updated too, so the chapter range and filterChapter see the edit.
                    if (vo.chapterId == mCurrentChapterId) {// 当前章节
                        mCurrentChapterContent = content
                    }
                    updateChapterInfo()
                    modifyChapterContent(vo.chapterId, content)
                } else {// 指定本章
                    // In the chapter range, the edit always targets the chapter being written.
                    mCurrentChapterContent = content
                    modifyChapterContent(mCurrentChapterId, content)
                }
            }
        })
        mLoadingView = group.findViewById(R.id.loading)
        mLoadingView.text = "没有找到符合条件的内容"
        mMultiInfoView = group.findViewById(R.id.info)
        mMultiBackView = group.findViewById<View>(R.id.back).also { it.setOnClickListener(this) }
        mMultiAdapter = FAdapter()
        // The delegate receives this dialog as its action, so tapping a row calls onClickChapter.
        mMultiAdapter.register(FullTextSearchVo::class.java, FullTextSearchDelegate(this))
        mMultiRV = group.findViewById<SwipeRecyclerView>(R.id.rv).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = mMultiAdapter
            it.setLoadMoreListener(object : SwipeRecyclerView.LoadMoreListener {
                // Scrolling to the end asks load for the next page.
                override fun onLoadMore() = load()
            })
        }

        // 处理完状态，最后触发默认选择章节
        mRangeChapterView.callOnClick()
    }

    /**
     * 检索
     */
    private fun search(text: String) {
        // Every text change reruns the search for the selected range, and list ranges restart at
        // page 1. Before any range is selected, nothing happens.
        if (mRangeChapterView.isSelected) {
            searchFromChapter()
        } else if (mRangeVolumeView.isSelected) {
            searchFromVolume()
        } else if (mRangeBookView.isSelected) {
            searchFromBook()
        }
    }

    /**
     * 加载更多
     */
    private fun load() {
        // The chapter range has no paging. The next page is mPage + 1: after the first page is
        // shown mPage is 1, so page 2 is requested. load does not raise mSearchSeq, so its results
        // stay valid unless a new search starts.
        if (mRangeVolumeView.isSelected) {
            searchFromVolume(mPage + 1)
        } else if (mRangeBookView.isSelected) {
            searchFromBook(mPage + 1)
        }
    }

    /**
     * Range and replace buttons are matched by identity first. The fast-double-click check is
     * reached only for other views and returns early on rapid repeats; back and close are then
     * handled by id.
     */
    override fun onClick(v: View) {
        when {
            v === mRangeChapterView -> clickRangeChapter()
            v === mRangeVolumeView -> clickRangeVolume()
            v === mRangeBookView -> clickRangeBook()
            v === mChapterPrevView -> mChapterReplace.prev()
            v === mChapterRepealView -> mChapterReplace.repeal()
            // Replacement uses the replace field's text as it is at click time.
            v === mChapterReplaceView -> mChapterReplace.replace(mReplaceView.text.toString())
            v === mChapterReplaceAllView -> mChapterReplace.replaceAll(mReplaceView.text.toString())
            v === mChapterNextView -> mChapterReplace.next()
            Views.isFastDoubleClick(v) -> return
        }
        when (v.id) {
            R.id.back -> clickBackToList()
            R.id.close -> dismissAllowingStateLoss()
        }
    }

    /**
     * Runs on IO: counts words, rejects text over 20000 words with an AppException that fail shows
     * after the "替换失败，" prefix, otherwise saves the chapter and posts a refresh event for it.
     */
    private fun modifyChapterContent(chapterId: Long, content: String) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                val wordsCount = WriteUtil.wordsCount(content)
                if (wordsCount > 20000) {
                    throw AppException("字数超过上限20000")
                }
                ChapterManager.modify(chapterId, null, content, wordsCount)
                Events.post(EventRefreshChapter(chapterId))
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun fail(error: Throwable, info: String) {
                // The error is shown only while the dialog is still active.
                if (isActive) {
                    showError("替换失败，$info")
                }
            }
        })
    }

    /**
     * Back is made visible only in onClickChapter and hidden by every range click, so
     * mOperateChapterVo is set here; updateNotify redraws the edited row.
     */
    private fun clickBackToList() {
        Views.gone(mChapterReplace, mChapterOperateLayout, mMultiBackView)
        Views.visible(mMultiInfoView, mMultiRV)
        mMultiAdapter.updateNotify(mOperateChapterVo!!)// 更新标记
        resetInfo()
    }

    /**
     * Re-enables the search field that onClickChapter disabled, and restores the list header text.
     */
    private fun resetInfo() {
        mOperateChapterVo = null
        mSearchView.isEnabled = true
        mMultiInfoView.text = "以下章节内含有查找内容，请点击查看："
    }

    private fun closeInput() {
        EditTextUtil.hideSoftKeyboard(mSearchView)
        EditTextUtil.hideSoftKeyboard(mReplaceView)
    }

    private fun clickRangeChapter() {
        // The keyboard is hidden even when the range is already selected.
        closeInput() // 互动都需要隐藏键盘
        if (mLastSelectView === mRangeChapterView) {
            return
        }
        mLastSelectView?.isSelected = false
        mRangeChapterView.isSelected = true
        mLastSelectView = mRangeChapterView
        // UI状态
        Views.gone(mMultiInfoView, mMultiRV, mMultiBackView, mLoadingView)
        Views.visible(mChapterReplace, mChapterOperateLayout)
        // Leaving an opened list result clears it before switching.
        if (mOperateChapterVo != null) {
            resetInfo()
        }
        // Loads the latest text, including edits made through list results on this chapter.
        mChapterReplace.setContent(mCurrentChapterContent)
        searchFromChapter()
    }

    private fun clickRangeVolume() {
        closeInput()
        if (mLastSelectView === mRangeVolumeView) {
            return
        }
        mLastSelectView?.isSelected = false
        mRangeVolumeView.isSelected = true
        mLastSelectView = mRangeVolumeView
        // UI状态
        Views.gone(mChapterReplace, mChapterOperateLayout, mMultiBackView, mLoadingView)
        Views.visible(mMultiInfoView, mMultiRV)
        if (mOperateChapterVo != null) {
            resetInfo()
        }
        // searchFromVolume() also zeroes mPage, and it raises the sequence as well.
        mPage = 0
        searchFromVolume()
    }

    private fun clickRangeBook() {
        // Non-members get a confirm dialog instead, where confirming opens the member page; the
        // selected range stays unchanged.
        if (!Master.isVip()) {
            ConfirmDialog.newInstance("全书搜索", "全书搜索替换为会员功能，充值会员后即可全书范围内搜索替换", "知道了", "充值会员")
                .setCallback(object : ConfirmDialog.Callback {
                    override fun onConfirm(s: String?, z: Boolean) {
                        if (z) WebPage.startMember(requireContext())
                    }
                }).show(childFragmentManager)
            return
        }
        closeInput()
        if (mLastSelectView === mRangeBookView) {
            return
        }
        mLastSelectView?.isSelected = false
        mRangeBookView.isSelected = true
        mLastSelectView = mRangeBookView
        // UI状态
        Views.gone(mChapterReplace, mChapterOperateLayout, mMultiBackView, mLoadingView)
        Views.visible(mMultiInfoView, mMultiRV)
        if (mOperateChapterVo != null) {
            resetInfo()
        }
        // The book range calls searchFromBook() directly, which resets the page and raises the
        // sequence.
        searchFromBook()
    }

    private fun searchFromChapter() {
        mChapterReplace.search(mSearchView.text.toString())
    }

    private fun searchFromVolume() {
        // A fresh search starts from page 1 with a new sequence number.
        mPage = 0
        mSearchSeq++
        searchFromVolume(1)
    }

    private fun searchFromVolume(page: Int) {
        // Captured before the task runs, for comparison in success.
        val seq = mSearchSeq
        object : FastTask<List<FullTextSearchVo>>() {
            override fun task(): List<FullTextSearchVo> {
                val volumeId = mAction.writeChapter.writeContext.volumeId
                val find = mSearchView.text.toString()
                // The volume query uses a page size of 20.
                val searchChapterPoList = FullTextSearchManager.searchChapterFromVolume(volumeId, find, page, 20)
                val voList = ArrayList<FullTextSearchVo>(searchChapterPoList.size)
                searchChapterPoList.forEach {
                    // For the chapter being written, the stored content is swapped for the
                    // in-memory text before matching.
                    filterChapter(it)
                    voList.add(FullTextSearchVo(
                        it.chapterId,
                        it.title,
                        it.content,
                        mChapterReplace.find(find, it.content),
                    ))
                }
                return voList
            }
        }.runIO(object : FastTask.Result<List<FullTextSearchVo>>() {
            override fun success(vos: List<FullTextSearchVo>) {
                // Results are dropped if the dialog is inactive or a newer search has started.
                if (isActive && seq == mSearchSeq) {
                    showList(vos)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    showError(info)
                }
            }
        }, this)
    }

    private fun searchFromBook() {
        mPage = 0
        mSearchSeq++
        searchFromBook(1)
    }

    private fun searchFromBook(page: Int) {
        val seq = mSearchSeq
        object : FastTask<List<FullTextSearchVo>>() {
            override fun task(): List<FullTextSearchVo> {
                val bookId = mAction.writeChapter.writeContext.bookId
                val find = mSearchView.text.toString()
                // The book query uses a page size of 40.
                val searchChapterPoList = FullTextSearchManager.searchChapterFromBook(bookId, find, page, 40)
                // 获得分卷名称
                val volumeMap: MutableMap<Long, String>
                run {
                    // Distinct volume ids of this page are gathered so names come from one lookup,
                    // mapped from id to name.
                    val volumeIds = HashSet<Long>(searchChapterPoList.size)
                    searchChapterPoList.forEach { volumeIds.add(it.volumeId) }
                    val volumePoList = VolumeManager.getVolumeNameByVolumeId(volumeIds)
                    volumeMap = HashMap<Long, String>()
                    volumePoList.forEach { volumeMap[it.id] = it.name }
                }
                // 转为 Vo
                val voList = ArrayList<FullTextSearchVo>(searchChapterPoList.size)
                searchChapterPoList.forEach {
                    // As in the volume search, the open chapter's live text replaces the stored
                    // content.
                    filterChapter(it)
                    voList.add(FullTextSearchVo(
                        it.chapterId,
                        "${volumeMap[it.volumeId]} · ${it.title}",// 用于显示
                        it.content, // 用于保存与替换
                        mChapterReplace.find(find, it.content),
                    ))
                }
                return voList
            }
        }.runIO(object : FastTask.Result<List<FullTextSearchVo>>() {
            override fun success(vos: List<FullTextSearchVo>) {
                if (isActive && seq == mSearchSeq) {
                    showList(vos)
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    showError(info)
                }
            }
        }, this)
    }

    private fun showList(vos: List<FullTextSearchVo>) {
        // The first page scrolls to the top and replaces the list, while later pages append.
        // Example: mPage 0 sets the list and becomes 1; page 2 then appends and mPage becomes 2.
        if (mPage++ == 0) {
            mMultiRV.scrollToPosition(0)
            mMultiAdapter.setListNotify(vos)
        } else {
            mMultiAdapter.addListNotify(vos)
        }
        // An empty page marks the list as finished, and a non-empty one allows another load.
        mMultiRV.loadMoreFinish(vos.isEmpty(), vos.isNotEmpty())
        // The "not found" text shows only when the list holds nothing.
        Views.visibility(mLoadingView, mMultiAdapter.isEmpty())
    }

    /** 修正数据，为了和当前界面的内容一致，保持同步 */
    private fun filterChapter(chapterPo: ChapterFtsPo.Search) {
        // Only the chapter being written is patched, since only its text may differ from what is
        // stored.
        if (chapterPo.chapterId == mCurrentChapterId) {
            chapterPo.content = mCurrentChapterContent
        }
    }

    override fun getAnim(): Int {
        return R.style.DialogAnimation_FromBottom
    }

    /**
     * onAction
     */
    override fun onClickChapter(vo: FullTextSearchVo) {
        // The search field is locked while a result is open, so its text keeps matching the vo's
        // precomputed blocks.
        mSearchView.isEnabled = false
        Views.gone(mMultiRV)
        Views.visible(mChapterReplace, mChapterOperateLayout, mMultiBackView)
        mOperateChapterVo = vo
        updateChapterInfo()
        mChapterReplace.setContent(vo.content)
        // The precomputed blocks are passed along with the search text.
        mChapterReplace.search(mSearchView.text.toString(), vo.searchBlocks)
    }

    private fun updateChapterInfo() {
        val vo = mOperateChapterVo
        if (vo != null) {
            // The header shows how many matches the opened chapter contains, using the vo's count.
            mMultiInfoView.text = "本章节内含有查找内容：${vo.count}处"
        }
    }
}
