/*
 * Shows one chapter from the chapter trash and lets the user recover it or delete it for good. The
 * chapter id arrives as an intent extra and reaches the presenter through the chapterId property.
 * The presenter is set up with asyncInit and hands the detail record to init, which fills the
 * time, title, content and word-count views. The more button opens a bottom menu, and each choice
 * calls the presenter with the stored record.
 */
package com.weldalin.mogu.mvp.view.bookshelf.chapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.vo.ChapterTrashDetailVo
import com.weldalin.mogu.mvp.presenter.bookshelf.chapter.ChapterTrashDetailContract
import com.weldalin.mogu.mvp.presenter.bookshelf.chapter.ChapterTrashDetailPresenter
import com.weldalin.mogu.mvp.view.dialog.BottomMenuDialog
import com.weldalin.mogu.tool.util.Views

/**
 * 章节回收站 - 详情
 */
class ChapterTrashDetailActivity : BaseActivity<ChapterTrashDetailContract.View, ChapterTrashDetailContract.Presenter, ChapterTrashDetailVo>(), ChapterTrashDetailContract.View, (View) -> Unit {

    companion object {
        /**
         * A missing chapterId extra reads back as 0.
         */
        fun start(context: Context, chapterId: Long) {
            context.startActivity(
                Intent(context, ChapterTrashDetailActivity::class.java)
                    .putExtra("chapterId", chapterId)
            )
        }
    }

    private var mChapterId: Long = 0
    private lateinit var mChapterTrashVo: ChapterTrashDetailVo

    override fun initPresenter(): ChapterTrashDetailContract.Presenter {
        return ChapterTrashDetailPresenter().asyncInit<ChapterTrashDetailPresenter>()
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        mChapterId = intent.getLongExtra("chapterId", 0)
        // When finishWhenEmpty returns true for the id, the layout is not set.
        if (finishWhenEmpty(mChapterId)) return

        setContentView(R.layout.activity_chapter_trash_detail)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener { invoke(it) }
    }

    override val chapterId get() = mChapterId

    override fun init(vo: ChapterTrashDetailVo?, e: Throwable?) {
        // If showError returns true for the error message, nothing is bound. Otherwise vo is
        // asserted non-null and kept for the menu actions.
        if (showError(e?.message)) return

        vo!!

        // * View Binding
        // -----------------------------------------------------------------------------------------
        mChapterTrashVo = vo
        // The more button is wired only here, after mChapterTrashVo is assigned, so the menu can't
        // read the lateinit field before it is set.
        findViewById<View>(R.id.more).setOnClickListener { invoke(it) }
        val timeView = findViewById<TextView>(R.id.time)
        val titleView = findViewById<TextView>(R.id.title)
        val contentView = findViewById<TextView>(R.id.content)
        val wordsView = findViewById<TextView>(R.id.words)

        timeView.text = vo.timeStr
        titleView.text = vo.title
        contentView.text = vo.content
        wordsView.text = vo.wordsStr
    }

    override fun invoke(v: View) {
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.more -> clickMore()
        }
    }

    private fun clickMore() {
        BottomMenuDialog.show(fragmentManager(), arrayOf(
            BottomMenuDialog.MenuItem(R.id.recover, R.drawable._icon_chapter_recovery, "恢复章节"),
            BottomMenuDialog.MenuItem(R.id.delete, R.drawable._icon_trash, "彻底删除")
        ), View.OnClickListener {
            // Menu choices are matched by the ids given to the menu items above.
            when (it.id) {
                R.id.delete -> mPresenter.deleteChapter(mChapterTrashVo)
                R.id.recover -> mPresenter.recoverChapter(mChapterTrashVo)
            }
        })
    }

    override fun name(): String {
        return "章节回收站_详情"
    }
}
