/*
 * Shows the books of one bookshelf group in a three-column grid. The group id arrives as an intent
 * extra, is kept in mGroupId and is handed to the presenter through getGroupId. refresh asks the
 * presenter for the group name and its books, and the presenter answers through showGroupName and
 * showBookshelfData. The top-right menu leads to sorting, batch editing, renaming or dissolving
 * the group, and dissolving needs confirmation first.
 */
package com.weldalin.mogu.mvp.view.bookshelf.group

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.vo.BookshelfBook
import com.weldalin.mogu.data.vo.BookshelfSpace
import com.weldalin.mogu.data.vo.Vo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.BookshelfBookDelegate
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.BookshelfSpaceDelegate
import com.weldalin.mogu.mvp.presenter.bookshelf.group.GroupBookContract
import com.weldalin.mogu.mvp.presenter.bookshelf.group.GroupBookPresenter
import com.weldalin.mogu.mvp.view.bookshelf.BookshelfCreateGroupDialog
import com.weldalin.mogu.mvp.view.bookshelf.book.BookBatchActivity
import com.weldalin.mogu.mvp.view.bookshelf.book.BookSortActivity
import com.weldalin.mogu.mvp.view.dialog.BottomMenuDialog
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.view.recyclerview.BookShelfDecoration

/**
 * 分组书籍
 */
class GroupBookActivity : BaseActivity<GroupBookContract.View, GroupBookContract.Presenter, Any>(), GroupBookContract.View, GroupBookAction, (View) -> Unit {
    /**
     * Callers must pass the group id here, because onCreateActivity reads it back under the same
     * "groupId" key.
     */
    companion object {
		fun start(context: Context, groupId: Long) {
			context.startActivity(Intent(context, GroupBookActivity::class.java).putExtra("groupId", groupId))
		}
    }

    /**
     * These lateinit views are assigned only in initView, so any use before that throws.
     */
    private lateinit var mTitleView: TextView
    private lateinit var mBookAdapter: FAdapter<Vo>
    private lateinit var mBookRV: RecyclerView

    /**
     * Stays 0 until onCreateActivity reads the extra, and 0 is also the fallback when the extra is
     * missing.
     */
    private var mGroupId: Long = 0

    /**
     * Issues two separate presenter requests, so the title and the grid are filled independently.
     */
    override fun refresh() {
        mPresenter.getGroupName()
        mPresenter.getGroupBookshelf()
    }

    override fun initPresenter(): GroupBookContract.Presenter = GroupBookPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the value is already in place while the base onCreate runs.
        statusBarColor = Color.TRANSPARENT
        super.onCreate(savedInstanceState)
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        mGroupId = intent.getLongExtra("groupId", 0)
        // When finishWhenEmpty returns true for the id, setup stops before any layout is set.
        if (finishWhenEmpty(mGroupId)) return

        setContentView(R.layout.activity_book_group)
    }

    override fun initView() {
        Views.fitsSystemWindowPadding(findViewById<View>(R.id.container))

        findViewById<View>(R.id.back).setOnClickListener(this)
        findViewById<View>(R.id.more).setOnClickListener(this)

        mTitleView = findViewById(R.id.title)

        // Each item is routed to a delegate by its class, so spacers and books can share one list.
        mBookAdapter = FAdapter()
        mBookAdapter.register(BookshelfSpace::class.java, BookshelfSpaceDelegate())
        mBookAdapter.register(BookshelfBook::class.java, BookshelfBookDelegate(this))
        mBookRV = findViewById(R.id.rv)
        mBookRV.addItemDecoration(BookShelfDecoration(this))
        // The span count 3 puts three books on each row.
        mBookRV.layoutManager = GridLayoutManager(this, 3)
        mBookRV.adapter = mBookAdapter
    }

    /**
     * Runs the base handling first, then loads the group data.
     */
    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        refresh()
    }

    override fun invoke(v: View) {
        // Ignores a repeated tap on the same view in quick succession.
        if (Views.isFastDoubleClick(v)) return

        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.more -> clickMore()
        }
    }

    private fun clickMore() {
        BottomMenuDialog.show(fragmentManager(), arrayOf(
            BottomMenuDialog.MenuItem(R.id.sort, R.drawable._icon_book_range, "组内排序"),
            BottomMenuDialog.MenuItem(R.id.batch, R.drawable._icon_batch_edit, "批量编辑"),
            BottomMenuDialog.MenuItem(R.id.rename, R.drawable._icon_group_rename, "重命名分组"),
            BottomMenuDialog.MenuItem(R.id.dissolve, R.drawable._icon_group_dissolution, "解散分组"))) {
            // The ids match those given to the menu items above, and any other id does nothing.
            when (it.id) {
                R.id.batch -> BookBatchActivity.start(this, mGroupId)
                R.id.dissolve -> dissolveGroup()
                R.id.rename -> BookshelfCreateGroupDialog.newInstance(mGroupId).show(fragmentManager())
                R.id.sort -> BookSortActivity.start(this, mGroupId)
            }
        }
    }

    override fun dissolveGroup() {
        // The presenter is asked to dissolve only after the user confirms, and a refusal does
        // nothing.
        ConfirmDialog.newInstance("解散分组","解散分组，组内书籍会默认回到书架，\n是否确认解散分组？")
            .setCallback { _, yes ->
                if (yes) mPresenter.dissolve()
            }.show(supportFragmentManager)
    }

    /* ********************************  View ******************************** */

    override fun fragmentManager(): FragmentManager = supportFragmentManager

    override fun getGroupId(): Long = mGroupId

    override fun showGroupName(name: String) {
        mTitleView.text = name
    }

    /**
     * The whole list is replaced and the full grid is redrawn.
     */
    override fun showBookshelfData(books: List<Vo>) {
        mBookAdapter.setList(books)
        mBookAdapter.notifyDataSetChanged()
    }

    /**
     * Leaves the screen after dissolution, because the group is gone.
     */
    override fun dissolve() {
        onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard skips clearing the adapter when the views were never set up, for example when
        // onCreateActivity returned early.
        if (isViewInitialized()) mBookRV.adapter = null
    }

    override fun name() = "分组书籍"
}
