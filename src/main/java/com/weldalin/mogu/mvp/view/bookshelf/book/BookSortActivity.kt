/*
 * Shows the shelf's groups and books, or one group's books, in a three-column grid where they can
 * be dragged into a new order and saved. The presenter loads the list after the grid is set up,
 * and the activity reports it back through showBookSort. Drags reorder the adapter's backing list
 * in place, and ok sends that list to the presenter. The presenter answers through saveBookSort,
 * which closes the screen. The activity is itself the click listener for back and ok.
 */
package com.weldalin.mogu.mvp.view.bookshelf.book

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.vo.OperateBook
import com.weldalin.mogu.data.vo.OperateGroup
import com.weldalin.mogu.data.vo.OperatePlace
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.OperateBookSortDelegate
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.OperateGroupSortDelegate
import com.weldalin.mogu.mvp.presenter.bookshelf.book.BookSortContract
import com.weldalin.mogu.mvp.presenter.bookshelf.book.BookSortPresenter
import com.weldalin.mogu.tool.util.Views
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener

import java.util.Collections

/**
 * 书序 | 分组排序
 */
class BookSortActivity : BaseActivity<BookSortContract.View, BookSortContract.Presenter, Any>(), BookSortContract.View,
        (View) -> Unit {

    companion object {

        /**
         * A groupId of 0 means the whole shelf is sorted; any other value sorts within that group
         * and changes the title.
         */
        fun start(context: Context, groupId: Long = 0) {
            context.startActivity(Intent(context, BookSortActivity::class.java)
                    .putExtra("groupId", groupId))
        }
    }

    private var mGroupId = 0L
    private lateinit var mRV: SwipeRecyclerView
    private lateinit var mOkView: View
    private lateinit var mAdapter: FAdapter<OperatePlace>

    override fun name() = "书籍排序"

    override fun initPresenter(): BookSortContract.Presenter = BookSortPresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        // Falls back to 0, the whole-shelf sort, when no extra was passed.
        mGroupId = intent.getLongExtra("groupId", 0)

        setContentView(R.layout.activity_book_sort)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        findViewById<TextView>(R.id.title).text = if (mGroupId == 0L) "书籍排序" else "组内排序"
        mOkView = findViewById(R.id.ok)
        mOkView.setOnClickListener(this)
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)

        mAdapter = FAdapter()
        mAdapter.register(OperateGroup::class.java, OperateGroupSortDelegate())
        mAdapter.register(OperateBook::class.java, OperateBookSortDelegate())

        mRV = findViewById(R.id.rv)
        mRV.layoutManager = GridLayoutManager(this, 3)
        mRV.setOnItemMoveListener(object : OnItemMoveListener {
            override fun onItemMove(srcHolder: RecyclerView.ViewHolder, targetHolder: RecyclerView.ViewHolder): Boolean {
                val src = srcHolder.adapterPosition   // 你拖动的
                val tag = targetHolder.adapterPosition  // 要交换位置的
                // Moving by adjacent swaps shifts every item in between by one, which matches
                // notifyItemMoved. For example, src 1 and tag 4 swap (1,2), (2,3) and (3,4), so
                // the dragged item lands at 4 and items 2 to 4 move back one.
                if (src < tag) {
                    for (i in src until tag) {
                        Collections.swap(mAdapter.get(), i, i + 1)
                    }
                } else if (src >= tag) {
                    for (i in src downTo tag + 1) {
                        Collections.swap(mAdapter.get(), i, i - 1)
                    }
                }
                mAdapter.notifyItemMoved(src, tag)
                // Ok becomes usable once anything has been moved.
                mOkView.isEnabled = true
                return true
            }

            override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {
            }
        })
        mRV.adapter = mAdapter
        // Loading is posted to the view so it runs after this setup has finished.
        mRV.post { mPresenter.getBookSort(mGroupId) }
    }

    // Shared click handler for the back and ok views
    override fun invoke(v: View) {
        // Quick repeat taps, as judged by Views.isFastDoubleClick, are ignored.
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.ok -> clickOk()
        }
    }

    private fun clickOk() {
        // Saves the adapter's own list in its dragged order.
        mPresenter.saveBookSort(mAdapter.get())
    }

    override fun showBookSort(places: List<OperatePlace>) {
        // Replaces the whole list, so a full refresh is used.
        mAdapter.setList(places)
        mAdapter.notifyDataSetChanged()
    }

    override fun saveBookSort() {
        // The presenter calls this once saving is done, which closes the screen.
        onBackPressed()
    }
}
