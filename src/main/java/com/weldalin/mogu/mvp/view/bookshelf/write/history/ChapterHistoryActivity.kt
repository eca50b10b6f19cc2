/*
 * Lists the saved versions of one chapter page by page and shows the selected version as a
 * highlighted diff against the entry after it in the list. The flow is a chain. onCreateActivity
 * reads the chapter id, and init asks the presenter for chapter info. showChapterInfo stores that
 * info and requests the first page, then showChapterHistory appends each page and selects the
 * first entry once. Each selection computes the diff on an IO task before it is shown. The more
 * menu confirms overwriting the chapter with the selected version, and callbackOverrideChapter
 * then closes the screen.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.sellarel.fdroid.utils.FastTask
import com.weldalin.docsync.base.uitl.DiffMatchPatch
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.dto.ChapterHistoryDto
import com.weldalin.mogu.data.vo.ChapterHistoryInfoVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.ChapterHistoryDelegate
import com.weldalin.mogu.mvp.model.biz.web.WebPage
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.bookshelf.write.history.ChapterHistoryContract
import com.weldalin.mogu.mvp.presenter.bookshelf.write.history.ChapterHistoryPresenter
import com.weldalin.mogu.mvp.view.dialog.BottomMenuDialog
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.tool.util.DateTimeUtil
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.view.write.DeleteSpan
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * The activity is its own click listener: views get `this` through setOnClickListener, and clicks
 * arrive in invoke.
 */
class ChapterHistoryActivity : BaseActivity<ChapterHistoryContract.View, ChapterHistoryContract.Presenter, Any>(), ChapterHistoryContract.View, ChapterHistoryAction, (View) -> Unit {
    companion object {
        /**
         * The extra key "chapterId" must match the one read in onCreateActivity.
         */
        fun start(context: Context, chapterId: Long) {
            context.startActivity(Intent(context, ChapterHistoryActivity::class.java).putExtra("chapterId", chapterId))
        }
    }

    private lateinit var mMoreView: View
    private lateinit var mTitleView: TextView
    private lateinit var mInfoView: TextView
    private lateinit var mVipView: TextView
    private lateinit var mContentView: TextView
    private lateinit var mLoadingView: TextView
    private lateinit var mRV: SwipeRecyclerView
    private lateinit var mAdapter: FAdapter<ChapterHistoryDto>

    /**
     * Stays 0 when the extra is absent, and finishWhenEmpty then ends the activity before any
     * layout is set.
     */
    internal var mChapterId: Long = 0
    /**
     * Counts pages already received. load asks for mPageNo + 1, and only showChapterHistory
     * increments it, so a failed request asks for the same page again; after two pages it is 2 and
     * the next request is page 3.
     */
    private var mPageNo = 0
    /**
     * Set only in showChapterInfo; calling load before that throws because it reads sid from here.
     */
    private lateinit var mChapterHistoryInfoVo: ChapterHistoryInfoVo
    /**
     * Null until the first non-empty page arrives; clickMore dereferences it with !!.
     */
    internal var mSelectHistory: ChapterHistoryDto? = null

    override fun name(): String {
        return "章节历史版本"
    }

    override fun initPresenter(): ChapterHistoryContract.Presenter {
        return ChapterHistoryPresenter()
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        mChapterId = intent.getLongExtra("chapterId", 0)
        if (finishWhenEmpty(mChapterId)) {
            return
        }
        setContentView(R.layout.activity_chapter_history)
    }

    override fun initView() {
        findViewById<View>(R.id.close).setOnClickListener(this)
        mMoreView = findViewById(R.id.more)
        mMoreView.setOnClickListener(this)
        mTitleView = findViewById(R.id.title)
        mContentView = findViewById(R.id.content)
        mInfoView = findViewById(R.id.info)
        mInfoView.setOnClickListener(this)
        // The loading view doubles as the empty-state message, toggled by whether the adapter is
        // empty.
        mLoadingView = findViewById<TextView>(R.id.loading).apply { text = "本章尚未生成历史版本" }

        mAdapter = FAdapter()
        mAdapter.register(ChapterHistoryDto::class.java, ChapterHistoryDelegate(this))
        mRV = findViewById<SwipeRecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(this@ChapterHistoryActivity)
            adapter = mAdapter
            setLoadMoreListener(object : SwipeRecyclerView.LoadMoreListener {
                override fun onLoadMore() {
                    load()
                }
            })
            addHeaderView(layoutInflater.inflate(R.layout.activity_chapter_history_header, this, false))
        }
        // 非会员显示开通会员入口
        if (!Master.isVip(4)) {
            mVipView = findViewById(R.id.vip)
            mVipView.visibility = View.VISIBLE
            (mRV.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = SizeKit.dp2px(107f)
            mVipView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    WebPage.startMember(this@ChapterHistoryActivity)
                }
            })
        }
    }

    private fun load() {
        // Pages are requested by the sid from the chapter info, not by mChapterId.
        mPresenter.getChapterHistory(mChapterHistoryInfoVo.sid, mPageNo + 1)
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        // Starts the load chain; the history list is requested only after chapter info returns.
        mPresenter.getChapterInfo(mChapterId)
    }

    override fun invoke(v: View) {
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when (v.id) {
            R.id.close -> onBackPressed()
            R.id.info -> ChapterHistoryInfoDialog.newInstance().show(supportFragmentManager)
            R.id.more -> clickMore()
        }
    }

    private fun clickMore() {
        BottomMenuDialog.show(supportFragmentManager, arrayOf(BottomMenuDialog.MenuItem(R.id.chapter, R.drawable._icon_chapter_recovery, "覆盖当前章节")), object : View.OnClickListener {
            override fun onClick(view: View) {
                ConfirmDialog.newInstance("覆盖当前章节", "覆盖当前章节，章节将替换为本版本内容，\n是否确认覆盖？")
                        .setCallback(object : ConfirmDialog.Callback {
                            override fun onConfirm(input: String, confirmed: Boolean) {
                                if (confirmed) {
                                    // The !! relies on mMoreView being made visible only in
                                    // showChapterHistory, once an entry has been selected.
                                    mPresenter.overrideChapter(mChapterId, mSelectHistory!!)
                                }
                            }
                        })
                        .show(supportFragmentManager)
            }
        })
    }

    override fun showChapterInfo(vo: ChapterHistoryInfoVo) {
        mChapterHistoryInfoVo = vo
        mTitleView.text = vo.title
        load()
    }

    override fun showChapterHistory(list: List<ChapterHistoryDto>) {
        // Incremented even for an empty page.
        mPageNo++
        val size = mAdapter.size()
        mAdapter.addList(list)
        // New rows are announced from the old size, so 20 existing items plus 10 new ones notify
        // positions 20 to 29.
        mAdapter.notifyItemRangeInserted(size, list.size)
        // An empty page reports no data and no more pages; a non-empty one reports more may
        // follow.
        mRV.loadMoreFinish(list.isEmpty(), list.isNotEmpty())

        // Auto-selection happens only for the first non-empty page; later pages keep the current
        // selection.
        if (mSelectHistory == null && list.isNotEmpty()) {
            Views.visible(mMoreView)
            selectChapterHistory(0)
        }
        Views.visibility(mLoadingView, mAdapter.isEmpty())
    }

    override fun callbackOverrideChapter() {
        onBackPressed()
    }

    override fun selectChapterHistory(position: Int) {
        // The comparison base is the entry at position + 1. With 3 items and position 2, 3 > 3 is
        // false, so the entry is compared with itself and the whole text comes out unmarked.
        mSelectHistory = mAdapter.get(position)
        var other: ChapterHistoryDto? = null
        if (mAdapter.size() > position + 1) {
            other = mAdapter.get(position + 1)
            mInfoView.text = "对比版本：" + DateTimeUtil.string(other.createTime, "yyyy.MM.dd HH:mm:ss")
        } else {
            mInfoView.text = "对比版本：无"
            other = mSelectHistory
        }

        // The selected content is passed as the new text and the other entry as the base, so the
        // diff shows changes from the other entry to the selected one.
        calcDiffContent(mSelectHistory!!.content, other!!.content)
    }

    private fun calcDiffContent(localContent: String, serverContent: String) {
        object : FastTask<Spannable>() {
            override fun task(): Spannable? {
                val colorDiffInsert = Skins.color(R.color._diffInsert)
                val colorDiffDeleteBg = Skins.color(R.color._inactiveText)
                val colorDiffDelete = Skins.color(R.color._diffDelete)
                // 计算差异
                val diff = DiffMatchPatch().diff_main(serverContent, localContent, false)
                val span = SpannableStringBuilder()
                for (d in diff) {
                    when (d.operation!!) {
                        DiffMatchPatch.Operation.DELETE -> {
                            val text = d.text
                            val len = text.length
                            // Each deleted character gets its own DeleteSpan covering exactly that
                            // character rather than one span over the run.
                            for (i in 0 until len) {
                                span.append(text[i])
                                span.setSpan(DeleteSpan(colorDiffDeleteBg, colorDiffDelete), span.length - 1, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                        }
                        DiffMatchPatch.Operation.INSERT -> {
                            span.append(d.text)
                            // A single background span covers the whole inserted run, from its
                            // start at length minus run length to the end.
                            span.setSpan(BackgroundColorSpan(colorDiffInsert), span.length - d.text.length, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        DiffMatchPatch.Operation.EQUAL -> {
                            span.append(d.text)
                        }
                    }
                }
                return span
            }
        }.runIO(object : FastTask.Result<Spannable>() {
            override fun start() {
                showLoadingDialog()
            }

            override fun success(span: Spannable) {
                // The result arrives asynchronously, so it is applied only while the activity is
                // still active.
                if (isActive) {
                    mContentView.text = span
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    showError(info)
                }
            }

            // Closes the loading dialog opened in start, whether the task succeeded or failed.
            override fun stop() {
                hideLoadingDialog()
            }
        }, this)
    }
}
