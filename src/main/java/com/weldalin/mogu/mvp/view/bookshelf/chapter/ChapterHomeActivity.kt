/*
 * Runs a book's chapter screen. It reads the book id from the launch intent and checks through
 * BookManager that the book exists. If it does, the screen shows the book's name as the title and
 * puts a ChapterListFragment into the fragment container; if not, it shows an error. It also wires
 * the back button, places a right-aligned WriteToast, and opens the write screen at a chapter's
 * location when a chapter is clicked.
 */
package com.weldalin.mogu.mvp.view.bookshelf.chapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.doo.WriteContext
import com.weldalin.mogu.data.vo.ChapterContentsChapterVo
import com.weldalin.mogu.mvp.model.biz.writer.toast.WriteToast
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteActivity
import com.weldalin.mogu.tool.util.Views

/**
 * 作品章节主页
 */
class ChapterHomeActivity : BaseActivity<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(), (View) -> Unit,
        ChapterHomeAction {
    
    companion object {
        
        fun start(context: Context, bookId: Long) {
            context.startActivity(Intent(context, ChapterHomeActivity::class.java).putExtra("bookId", bookId))
        }
        
    }
    
    private var mBookId = 0L
    
    private lateinit var mTitleView: TextView
    private lateinit var mChapterListFragment: ChapterListFragment
    
    override fun onCreateActivity(savedInstanceState: Bundle?) {
        // A missing extra becomes 0, and finishWhenEmpty decides from that id whether to stop
        // before any layout is set.
        mBookId = intent.getLongExtra("bookId", 0)
        if (finishWhenEmpty(mBookId)) {
            return
        }
        setContentView(R.layout.activity_chapter_home)
    }
    
    override fun initView() {
        // The activity is itself the click handler, so back clicks arrive in invoke.
        findViewById<View>(R.id.back).setOnClickListener(this)
        mTitleView = findViewById(R.id.title)
        // The fragment is built here with this activity as its action, but it is only attached in
        // init once the book is found.
        mChapterListFragment = ChapterListFragment.newInstance(this, mBookId)
        post(Runnable {
            WriteToast(this, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                gravity = Gravity.RIGHT
            })
        })
    }
    
    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        // The first lambda fetches the book and the second handles the result, with null taken to
        // mean a missing book.
        BookManager.silence(this, {
            BookManager.getBookInfo(mBookId)
        }, { po ->
            if (po != null) {
                mTitleView.text = po.name
                // commitAllowingStateLoss lets the transaction go through even after the activity
                // state has been saved, where a plain commit would throw.
                supportFragmentManager.beginTransaction().replace(R.id.fragment, mChapterListFragment).commitAllowingStateLoss()
            } else {
                showError("该书籍不存在")
            }
        })
    }
    
    override fun invoke(v: View) {
        // Quick repeated taps on the same view are dropped before the id is checked.
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when (v.id) {
            R.id.back -> onBackPressed()
        }
    }
    
    override fun onClickChapter(chapter: ChapterContentsChapterVo) {
        WriteActivity.start(this, WriteContext(chapter.chapterLocation))
    }
    
    override fun name() = "章节主页"
}
