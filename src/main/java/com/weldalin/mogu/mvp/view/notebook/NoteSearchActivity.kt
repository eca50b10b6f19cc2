/*
 * Searches notes as the user types and shows the results in a two-column grid that loads more as
 * it scrolls. Each text change stores the trimmed query, resets mPage to 0 and asks the presenter
 * for that page. Load-more asks for the next page with the stored query. The presenter answers
 * through cbSearchNote, which uses mPage to decide between replacing and appending. mText and
 * mPage are shared by search, load and the callback, so they must be set before any request goes
 * out.
 */
package com.weldalin.mogu.mvp.view.notebook

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.vo.NotebookNoteVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.NotebookNoteDelegate
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.notebook.NoteSearchContract
import com.weldalin.mogu.mvp.presenter.notebook.NoteSearchPresenter
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.EditTextUtil
import com.weldalin.mogu.tool.util.SimpleTextWatcher
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * 搜索
 *
 */
class NoteSearchActivity :
    BaseActivity<NoteSearchContract.View, NoteSearchContract.Presenter, Any>(),
    NoteSearchContract.View, (View) -> Unit {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, NoteSearchActivity::class.java))
        }
    }

    private lateinit var mSearchView: EditText
    private lateinit var mRV: SwipeRecyclerView
    private lateinit var mLoadingView: TextView

    private lateinit var mAdapter: FAdapter<NotebookNoteVo>

    override fun name(): String {
        return "笔记搜索"
    }

    override fun initPresenter(): NoteSearchContract.Presenter {
        return NoteSearchPresenter()
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_note_search)
    }

    override fun initView() {
        findViewById<View>(R.id.cancel).setOnClickListener(this)

        mSearchView = findViewById(R.id.search)
        // Opens the keyboard right away, so the user can start typing without tapping the field.
        EditTextUtil.showSoftKeyboard(mSearchView)
        mSearchView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // Every edit fires a request, including ones that only add spaces, since the
                // trimmed text is sent even when it has not changed.
                search(s.toString().trim())
            }
        })
        mSearchView.background = DrawableKit.bg(SizeKit.dp4, Skins.background2)
        (mSearchView.parent as ViewGroup).background = DrawableKit.bg(
            0, 0, SizeKit.dp12, SizeKit.dp12, Skins.background1
        )

        mLoadingView = findViewById(R.id.loading)
        mLoadingView.text = "没有找到符合条件的内容"

        mAdapter = FAdapter()
        mAdapter.register(NotebookNoteVo::class.java, NotebookNoteDelegate(this))
        mRV = findViewById(R.id.rv)
        // The second argument is the span count, so results are laid out two per row.
        mRV.layoutManager = GridLayoutManager(this, 2)
        mRV.adapter = mAdapter
        mRV.setLoadMoreListener(object : SwipeRecyclerView.LoadMoreListener {
            override fun onLoadMore() {
                load()
            }
        })
    }

    /**
     * 记录上次搜索的内容
     */
    private var mText = ""
    /**
     * Counts the callbacks received since the last search; only the first one, when it is still 0,
     * replaces the list.
     */
    private var mPage = 0

    private fun search(text: String) {
        mPage = 0
        mText = text
        mPresenter.searchNote(text, mPage)
    }

    private fun load() {
        mPresenter.searchNote(mText, mPage + 1)
    }

    override fun cbSearchNote(vos: List<NotebookNoteVo>) {
        // Post-increment compares the old value. After search sets 0, the first reply replaces the
        // list and scrolls to the top, and mPage becomes 1; later replies append.
        if (mPage++ == 0) {
            mRV.scrollToPosition(0)
            mAdapter.setListNotify(vos)
        } else {
            mAdapter.addListNotify(vos)
        }
        // An empty page is reported as no data and no more pages, which stops further load-more
        // calls.
        mRV.loadMoreFinish(vos.isEmpty(), vos.isNotEmpty())

        // Checks the whole adapter rather than this page, so an empty later page keeps the "not
        // found" label hidden.
        Views.visibility(mLoadingView, mAdapter.isEmpty())
    }

    /**
     * Used as the click listener because the class implements (View) -> Unit; rapid repeat clicks
     * are dropped.
     */
    override fun invoke(v: View) {
        when {
            Views.isFastDoubleClick(v) -> {}
            v.id == R.id.cancel -> onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The lateinit views may never have been set if initView did not run, so the adapter is
        // detached only when they were.
        if (isViewInitialized) {
            mRV.adapter = null
        }
    }
}
