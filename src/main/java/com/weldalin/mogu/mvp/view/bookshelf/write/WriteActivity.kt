/*
 * Hosts the writing screen, whose three tab fragments share one WriteContext that comes from the
 * intent and is kept across recreation in the saved state. switchTab is the one path that changes
 * tabs; it updates the fragment transaction, the tab highlight and the chapter-only toolbar views
 * together. Clicks on the tabs, back, more and share all land in invoke. Leaving the screen goes
 * through the chapter fragment's save before finish.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lxj.xpopup.XPopup
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.doo.WriteContext
import com.weldalin.mogu.mvp.model.biz.writer.toast.WriteToast
import com.weldalin.mogu.mvp.presenter.bookshelf.write.WriteContract
import com.weldalin.mogu.mvp.presenter.bookshelf.write.WritePresenter
import com.weldalin.mogu.mvp.view.bookshelf.backup.BookBackupActivity
import com.weldalin.mogu.mvp.view.bookshelf.chapter.ChapterHomePopup
import com.weldalin.mogu.mvp.view.bookshelf.write.share.ShareChapterDialog
import com.weldalin.mogu.tool.util.Views

/**
 * 码字页：大纲、章节、设定三个页签，共用一个写作上下文
 */
class WriteActivity : BaseActivity<WriteContract.View, WriteContract.Presenter, Any>(), WriteContract.View,
        WriteAction, (View) -> Unit {

    companion object {
        /**
         * Fragment tags are this prefix plus the tab index, so the chapter tab is writeTab1. The
         * same string keys the saved tab.
         */
        private const val TAG_TAB = "writeTab"

        /**
         * @param tab 0 大纲，1 章节，2 设定
         */
        fun start(context: Context, writeContext: WriteContext, tab: Int = 1) {
            context.startActivity(getIntent(context, writeContext, tab))
        }

        fun getIntent(context: Context, writeContext: WriteContext, tab: Int = 1): Intent =
                Intent(context, WriteActivity::class.java).putExtra("writeContext", writeContext).putExtra("tab", tab)
    }

    /**
     * 页签内容：顶部"更多"按钮调用当前页签的 onClickMore
     */
    interface WriteBodyAction {
        fun onClickMore()
    }

    /**
     * writeContext is set in onCreateActivity and the four views below are bound in initView.
     * Reading any of these lateinit properties before then throws.
     */
    override lateinit var writeContext: WriteContext
    override lateinit var undoView: View
    override lateinit var redoView: View
    override lateinit var saveStatusView: TextView
    override lateinit var shareView: View

    private lateinit var mTabViews: Array<View>
    /**
     * -1 means no tab is shown yet, so the first switchTab never takes its same-tab early return.
     */
    private var mTab = -1

    override fun initPresenter(): WriteContract.Presenter = WritePresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        // Saved state is checked before the intent, so after recreation the context stored in
        // onSaveInstanceState is used rather than the launch one.
        val writeContext = (savedInstanceState ?: intent.extras)?.getSerializable("writeContext") as WriteContext?
        if (finishWhenNull(writeContext)) return
        this.writeContext = writeContext!!
        setContentView(R.layout.activity_write)
    }

    override fun initView() {
        mTabViews = arrayOf(findViewById(R.id.outline), findViewById(R.id.chapter), findViewById(R.id.setting))
        undoView = findViewById(R.id.undo)
        redoView = findViewById(R.id.redo)
        saveStatusView = findViewById(R.id.save)
        shareView = findViewById(R.id.share)
        // The activity itself is the listener, so each of these clicks is routed through invoke.
        for (v in mTabViews + arrayOf(findViewById(R.id.back), findViewById(R.id.more), shareView)) {
            v.setOnClickListener(this)
        }
        // 撤销重做在键盘弹出时才显示
        Views.gone(undoView, redoView)
        val tab = savedInstanceState?.getInt(TAG_TAB) ?: intent.getIntExtra("tab", 1)
        // coerceIn stops a bad index from falling into createTab's chapter default: 5 shows the
        // setting tab and -3 shows the outline tab.
        switchTab(tab.coerceIn(0, 2))
        // The WriteToast is created in a posted Runnable, after initView returns, with a
        // wrap-content size pinned to the right.
        post(Runnable {
            WriteToast(this, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                gravity = Gravity.RIGHT
            })
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("writeContext", writeContext)
        outState.putInt(TAG_TAB, mTab)
    }

    /**
     * Tabs are shown and hidden, never replaced, so each fragment's onVisible/onInvisible fires on
     * a switch and its state (e.g. the chapter being written) is kept.
     */
    private fun switchTab(tab: Int) {
        if (tab == mTab) return
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // On the first switch the tag is writeTab-1, which matches no fragment, so nothing is
        // hidden.
        fm.findFragmentByTag(TAG_TAB + mTab)?.let { transaction.hide(it) }
        val fragment = fm.findFragmentByTag(TAG_TAB + tab)
        if (fragment == null) {
            transaction.add(R.id.fragment, createTab(tab), TAG_TAB + tab)
        } else {
            transaction.show(fragment)
        }
        // commitAllowingStateLoss lets a switch that happens after onSaveInstanceState go through
        // instead of throwing, but that change may not be saved.
        transaction.commitAllowingStateLoss()
        mTab = tab
        mTabViews.forEachIndexed { i, v -> v.isSelected = i == tab }
        // 分享、撤销重做只属于章节页
        if (tab != 1) Views.gone(undoView, redoView)
        // INVISIBLE rather than GONE keeps the share slot's space in the toolbar. A disabled share
        // view stays hidden even on the chapter tab.
        shareView.visibility = if (tab == 1 && shareView.isEnabled) View.VISIBLE else View.INVISIBLE
    }

    private fun createTab(tab: Int): Fragment = when (tab) {
        0 -> WriteOutlineFragment.newInstance()
        2 -> WriteSettingFragment.newInstance()
        else -> WriteChapterFragment.newInstance()
    }

    /**
     * Null until the chapter tab has been opened once, because its fragment is only added on its
     * first switch.
     */
    private fun chapterFragment() = supportFragmentManager.findFragmentByTag(TAG_TAB + 1) as WriteChapterFragment?

    override fun invoke(v: View) {
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.outline -> switchTab(0)
            R.id.chapter -> {
                // 再次点击章节标题时打开章节目录
                if (mTab == 1) chapterFragment()?.let {
                    // Hands the live chapter fragment to the popup; if that fragment is missing,
                    // the click does nothing.
                    XPopup.Builder(this).asCustom(ChapterHomePopup(this, it)).show()
                } else switchTab(1)
            }
            R.id.setting -> switchTab(2)
            // Finds the current tab's fragment by tag and calls its onClickMore; if no fragment is
            // found, the click is dropped.
            R.id.more -> (supportFragmentManager.findFragmentByTag(TAG_TAB + mTab) as WriteBodyAction?)?.onClickMore()
            R.id.share -> ShareChapterDialog.newInstance(writeContext.chapterId).show(supportFragmentManager)
        }
    }

    /**
     * 退出前先保存章节
     */
    override fun onBackPressed() {
        val chapter = chapterFragment()
        // finish runs inside the callback passed to backWithSaved, so the screen closes only when
        // the chapter fragment calls back. super.onBackPressed is never called.
        if (chapter == null) finish() else chapter.backWithSaved { finish() }
    }

    override fun turnToWriteBackupActivity() {
        BookBackupActivity.start(this, BookBackupActivity.MODE_EXPORT_CHAPTER, writeContext.chapterId)
    }

    override fun name() = "码字"
}
