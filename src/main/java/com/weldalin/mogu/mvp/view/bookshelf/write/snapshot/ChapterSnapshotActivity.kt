/*
 * Lists a chapter's local snapshots page by page and shows the selected snapshot as a highlighted
 * diff against the entry that follows it in the list. The chapter id comes from the launching
 * intent. init asks the presenter for chapter info, and showChapterInfo sets the title and
 * requests the first page. showChapterHistory appends each page and selects the first entry once,
 * which triggers a background diff whose result fills the content view. The more menu asks for
 * confirmation, then has the presenter overwrite the chapter with the selected snapshot or clear
 * all of its snapshots.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.snapshot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.docsync.base.uitl.DiffMatchPatch
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.dto.ChapterHistoryDto
import com.weldalin.mogu.data.vo.ChapterSnapshotInfoVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.ChapterHistoryDelegate
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.bookshelf.write.snapshot.ChapterSnapshotContract
import com.weldalin.mogu.mvp.presenter.bookshelf.write.snapshot.ChapterSnapshotPresenter
import com.weldalin.mogu.mvp.view.bookshelf.write.history.ChapterHistoryAction
import com.weldalin.mogu.mvp.view.dialog.BottomMenuDialog
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.tool.util.DateTimeUtil
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.view.write.DeleteSpan
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * 其他信息 - 本地快照
 */
class ChapterSnapshotActivity : BaseActivity<ChapterSnapshotContract.View, ChapterSnapshotContract.Presenter,
        Any>(), ChapterSnapshotContract.View, ChapterHistoryAction, (View) -> Unit {
    private lateinit var mTitleView: TextView
    private lateinit var mContentView: TextView
    private lateinit var mInfoView: TextView
    private lateinit var mRV: SwipeRecyclerView
    private lateinit var mMoreView: View
    private lateinit var mAdapter: FAdapter<ChapterHistoryDto>
    private lateinit var mLoadingView: TextView
    private var mChapterHistoryInfoVo: ChapterSnapshotInfoVo? = null
    var mChapterId: Long = 0
    /**
     * Stays null until the first non-empty page arrives, and also marks that the one-time
     * auto-selection has happened; the overwrite action dereferences it with !!.
     */
    var mSelectHistory: ChapterHistoryDto? = null
    /**
     * Counts pages received so far, starting at 0 so the first request asks for page 1.
     */
    private var mPageNo = 0

    companion object {
        fun start(context: Context, chapterId: Long) {
            // The id travels as the "chapterId" extra; onCreateActivity reads it back with a
            // default of 0.
            context.startActivity(Intent(context, ChapterSnapshotActivity::class.java)
                    .putExtra("chapterId", chapterId))
        }
    }

    override fun initPresenter() = ChapterSnapshotPresenter()
    override fun onCreateActivity(savedInstanceState: Bundle?) {
        mChapterId = intent.getLongExtra("chapterId", 0)

        // When finishWhenEmpty reports true, the method returns before setContentView, so no
        // layout is set for this chapter id.
        if (finishWhenEmpty(mChapterId)) {
            return
        }
        setContentView(R.layout.activity_chapter_snapshot)
    }

    override fun initView() {
        // The activity itself is the click listener through its (View) -> Unit invoke, so every
        // click on these views goes to invoke.
        findViewById<View>(R.id.close).setOnClickListener(this)
        mMoreView = findViewById(R.id.more)
        mMoreView.setOnClickListener(this)
        mTitleView = findViewById(R.id.title)
        mContentView = findViewById(R.id.content)
        mInfoView = findViewById(R.id.info)
        mInfoView.setOnClickListener(this)
        mLoadingView = findViewById(R.id.loading)
        mLoadingView.text = "本章尚未生成本地快照"
        mAdapter = FAdapter()
        mAdapter.register(ChapterHistoryDto::class.java, ChapterHistoryDelegate(this))
        mRV = findViewById(R.id.rv)
        mRV.itemAnimator = null // 取消动画
        mRV.layoutManager = LinearLayoutManager(this)
        mRV.adapter = mAdapter
        mRV.setLoadMoreListener(object : SwipeRecyclerView.LoadMoreListener {
            override fun onLoadMore() {
                // Scrolling to the end asks for the page after the last one received.
                load()
            }
        })
        mRV.addHeaderView(layoutInflater.inflate(R.layout.activity_chapter_snapshot_header, mRV, false))
    }

    private fun load() {
        // mPageNo only advances in showChapterHistory, so repeated calls before a response request
        // the same page again; after two pages arrive, mPageNo is 2 and this asks for page 3.
        mPresenter.getChapterHistory(mChapterId, mPageNo+1)
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        // History is not requested here: showChapterInfo starts the first page load once the
        // chapter info arrives.
        mPresenter.getChapterInfo(mChapterId)
    }

    override fun name(): String = "本地快照"

    override fun invoke(v: View) {
        // Rapid repeated taps on the same view are ignored.
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.close -> onBackPressed()
            R.id.more -> clickMore()
            R.id.info -> ChapterSnapshotDialog.newInstance().show(supportFragmentManager)
        }
    }

    private fun clickMore() {
        BottomMenuDialog.show(supportFragmentManager, arrayOf(
            BottomMenuDialog.MenuItem(R.id.chapter, R.drawable._icon_chapter_recovery, "覆盖当前章节"),
            BottomMenuDialog.MenuItem(R.id.clean, R.drawable._icon_trash, "清空全部快照"))) {
            when (it.id) {
                R.id.chapter -> {
                    val dialog = ConfirmDialog.newInstance("覆盖当前章节", "覆盖当前章节，章节将替换为本版本内容，\n是否确认覆盖？")
                    dialog.setCallback(object : ConfirmDialog.Callback {
                        override fun onConfirm(input: String, confirmed: Boolean) {
                            // The overwrite uses whichever snapshot is currently selected in the
                            // list.
                            if (confirmed) mPresenter.overrideChapter(mChapterId, mSelectHistory!!)
                        }
                    })
                    dialog.show(supportFragmentManager)
                }
                R.id.clean -> {
                    val dialog = ConfirmDialog.newInstance("清空全部快照", "清空本地快照对章节内容没有影响，\n是否确认清空全部快照？", "取 消", "确 定", SkinManager.getColor(this, R.color._danger), false)
                    dialog.setCallback(object : ConfirmDialog.Callback {
                        override fun onConfirm(input: String, confirmed: Boolean) {
                            if (confirmed) mPresenter.cleanChapter(mChapterId)
                        }
                    })
                    dialog.show(supportFragmentManager)
                }
            }
        }
    }

    override fun showChapterInfo(vo: ChapterSnapshotInfoVo) {
        mChapterHistoryInfoVo = vo
        mTitleView.text = vo.title
        load()
    }

    override fun showChapterHistory(list: List<ChapterHistoryDto>) {
        // The counter advances even for an empty page.
        mPageNo++
        val positionStart: Int = mAdapter.size()
        mAdapter.addList(list) // 加入列表
        mAdapter.notifyItemRangeInserted(positionStart, list.size) // 显示新加入的项

        // An empty page is reported as empty with no more data, so load-more stops; a non-empty
        // page leaves load-more enabled.
        mRV.loadMoreFinish(list.isEmpty(), list.isNotEmpty())
        // Because of the null check, later pages never change the current selection.
        if (mSelectHistory == null && list.isNotEmpty()) { // 第一页自动选中第一项
            Views.visible(mMoreView)
            selectChapterHistory(0)
        }
        // The "no snapshot yet" text shows only while the adapter holds no entries after this
        // append.
        Views.visibility(mLoadingView, mAdapter.isEmpty())
    }

    override fun callbackOverrideChapter() {
        // Called once the presenter finishes overwriting the chapter, so the screen closes.
        onBackPressed()
    }

    override fun selectChapterHistory(position: Int) {
        val compareVersion: ChapterHistoryDto?
        mSelectHistory = mAdapter.get(position)
        // The selected entry is compared with the next one in the list; with 3 entries, selecting
        // position 2 finds no position 3 and falls to the else branch.
        if (mAdapter.size() > position + 1) {
            compareVersion = mAdapter.get(position + 1)
            val createTime: Long = compareVersion.createTime
            mInfoView.text = "对比版本：" + DateTimeUtil.string(createTime, "yyyy.MM.dd HH:mm:ss")
        } else { // 最后一项
            // Comparing the last entry with itself yields only EQUAL segments, so its text shows
            // with no highlighting.
            compareVersion = mSelectHistory
            mInfoView.text = "对比版本：无"
        }

        val versionContent = mSelectHistory!!.content
        val compareVersionContent = compareVersion!!.content
        // Diff Match Patch algorithm
        calcDiffContent(versionContent, compareVersionContent)
    }

    /**
     * 计算不同之处。
     */
    private fun calcDiffContent(localContent: String, serverContent: String) {
        // The diff runs off the main thread through runIO, with the loading dialog shown from
        // start until stop.
        object : FastTask<Spannable>() {
            override fun task(): Spannable {
                val diffInsert = Skins.color(R.color._diffInsert)
                val diffDeleteFont = Skins.color(R.color._inactiveText)
                val diffDeleteBackground = Skins.color(R.color._diffDelete)
                val diff = DiffMatchPatch()
                // The compared version is the first argument and the selected one the second, so
                // INSERT marks text found only in the selected snapshot and DELETE marks text
                // found only in the compared one.
                val diffs = diff.diff_main(serverContent, localContent, false)
                val ssb = SpannableStringBuilder()
                for (d in diffs) {
                    when (d.operation!!) {
                        DiffMatchPatch.Operation.EQUAL -> ssb.append(d.text)
                        DiffMatchPatch.Operation.INSERT -> {
                            ssb.append(d.text)
                            // 插入背景色
                            ssb.setSpan(BackgroundColorSpan(diffInsert), ssb.length - d.text.length, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        DiffMatchPatch.Operation.DELETE -> {
                            val text = d.text
                            // Deleted text gets one DeleteSpan per character, each spanning
                            // exactly the character just appended.
                            for (i in text.indices) {
                                val c = text[i]
                                ssb.append(c)
                                // 文字及背景色
                                ssb.setSpan(DeleteSpan(diffDeleteFont, diffDeleteBackground), ssb.length - 1, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                        }
                    }
                }
                return ssb
            }
        }.runIO(object : FastTask.Result<Spannable>() {
            override fun start() {
                showLoadingDialog()
            }

            override fun success(diffText: Spannable) {
                // The result is dropped when isActive is false, so the text view is not updated
                // after the screen stops being active.
                if (isActive) {
                    mContentView.text = diffText
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    // Failures show the message only while the screen is still active.
                    showError(info)
                }
            }

            override fun stop() {
                hideLoadingDialog()
            }
        }, this)
    }
}
