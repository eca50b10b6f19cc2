/*
 * Runs a grid screen where the user picks books in a group and then moves them to another group or
 * sends them to the recycle bin. Posted to the RecyclerView, the presenter's load fills a
 * two-delegate adapter with group and book entries. The book delegate reads and changes the shared
 * mSelectBooks set through isSelected, inSelect and unSelect. Every change to that set is followed
 * by updateActionStatus, which enables the move and delete buttons and flips the select-all label.
 * When a move dialog reports success, or the presenter calls delete, cleanSelectBooks hands the
 * chosen books to the adapter and empties the set.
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
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.OperateBookBatchDelegate
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.OperateGroupBatchDelegate
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.presenter.bookshelf.book.BookBatchContract
import com.weldalin.mogu.mvp.presenter.bookshelf.book.BookBatchPresenter
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.tool.util.Views

/**
 * 书籍批量编辑
 * - 选择
 * - 移动到分组
 * - 删除
 *
 * @see BookBatchContract.View#delete()
 * @see BookBatchContract.View#showBookBatch()
 */
class BookBatchActivity : BaseActivity<BookBatchContract.View, BookBatchContract.Presenter, Any>(),
    BookBatchContract.View, BookBatchAction, (View) -> Unit {
    companion object {
        /**
         * groupId defaults to 0, the same fallback onCreateActivity uses when the extra is absent.
         */
        fun start(context: Context, groupId: Long = 0) {
            context.startActivity(Intent(context, BookBatchActivity::class.java).putExtra("groupId", groupId))
        }
    }

    /**
     * Group being edited; it is passed to the presenter for loading and trashing and to the move
     * dialog.
     */
    private var mGroupId: Long = 0
    private lateinit var mOkView: View
    private lateinit var mAllView: TextView
    private lateinit var mGroupView: TextView
    private lateinit var mDeleteView: TextView
    private lateinit var mRV: RecyclerView
    /**
     * Holds OperatePlace entries: groups and books, each drawn by its own delegate registered in
     * init.
     */
    private lateinit var mAdapter: FAdapter<OperatePlace>
    /**
     * 选中的书籍
     */
    private var mSelectBooks = HashSet<OperateBook>()

    override fun initPresenter() = BookBatchPresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        mGroupId = intent.getLongExtra("groupId", 0)
        setContentView(R.layout.activity_book_batch)
    }

    override fun initView() {
        mOkView = findViewById(R.id.ok)
        // The activity is the listener because it implements (View) -> Unit, so invoke receives
        // clicks from all four buttons.
        mOkView.setOnClickListener(this)
        mAllView = findViewById(R.id.all)
        mAllView.setOnClickListener(this)
        mGroupView = findViewById(R.id.group)
        mGroupView.setOnClickListener(this)
        mDeleteView = findViewById(R.id.delete)
        mDeleteView.setOnClickListener(this)
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        mAdapter = FAdapter()
        mAdapter.register(OperateGroup::class.java, OperateGroupBatchDelegate())
        // The book delegate gets this activity as its BookBatchAction to query and toggle each
        // item's selection.
        mAdapter.register(OperateBook::class.java, OperateBookBatchDelegate(this))
        mRV = findViewById(R.id.rv)
        mRV.layoutManager = GridLayoutManager(this, 3)
        mRV.adapter = mAdapter
        // 等待布局完成后执行
        mRV.post {
            mPresenter.getBookBatch(mGroupId)
        }
    }

    // region 事件响应
    override fun invoke(v: View) {
        // Select-all skips the double-click guard; the when below has no branch for R.id.all, so
        // nothing else runs after clickAll.
        if (v.id == R.id.all) {
            clickAll()
        } else if (Views.isFastDoubleClick(v)) return  // 其他事件加入防抖动
        when (v.id) {
            R.id.ok -> onBackPressed()
            R.id.group -> clickMoveGroup()
            R.id.delete -> clickDelete()
        }
    }

    private fun clickAll() {
        val action: String
        // 全选、反全选模式
        if (mAllView.isSelected) {
            mSelectBooks.clear()
            action = "clearAll"
        } else {
            // Only book entries are collected; group entries are skipped, and books already in the
            // HashSet are not duplicated.
            mAdapter.get().forEach {
                if (it is OperateBook) {
                    mSelectBooks.add(it)
                }
            }
            action = "selectAll"
        }
        updateActionStatus()
        // The action string is sent as the change payload for every item, groups included.
        mAdapter.notifyItemRangeChanged(0, mAdapter.size(), action)
    }

    private fun clickMoveGroup() {
        // The ids are written in OperateBook's natural order. With three books selected, ls has
        // size 3, and the same array is captured by the create-group callback.
        var ls = LongArray(mSelectBooks.size)
        mSelectBooks.sorted().forEachIndexed { index, book -> ls[index] = book.id }
        BookMoveGroupDialog.newInstance(mGroupId, *ls)
            .setCallback(object : BookMoveGroupDialog.Callback {
                override fun success() {
                    // On a successful move, the moved books leave this list and the selection is
                    // emptied.
                    cleanSelectBooks()
                }

                override fun moveGroupCreate() {
                    BookMoveCreateGroupDialog.newInstance(*ls)
                        .setCallback(object : BookMoveCreateGroupDialog.Callback {
                            override fun success() {
                                cleanSelectBooks()
                            }
                        })
                        .show(supportFragmentManager)
                }
            })
            .show(supportFragmentManager)
    }

    private fun clickDelete() {
        ConfirmDialog.newInstance("删除书籍", "若书籍删除后，可在书籍回收站内找回，\n是否确认删除？")
            .setCallback(object : ConfirmDialog.Callback {
                override fun onConfirm(text: String, confirmed: Boolean) {
                    if (confirmed) {
                        // The set is not cleared here; that happens when the presenter calls
                        // delete().
                        mPresenter.trash(mGroupId, mSelectBooks)
                    }
                }
            })
            .show(supportFragmentManager)
    }
    // endregion

    override fun name() = "书籍批量编辑"

    // region 响应数据更新
    override fun showBookBatch(places: List<OperatePlace>) {
        // The whole list is replaced, then the buttons are recomputed because the book count may
        // have changed.
        mAdapter.setList(places)
        mAdapter.notifyDataSetChanged()
        updateActionStatus()
    }

    override fun delete() {
        cleanSelectBooks()
    }
    // endregion

    // region 选择逻辑
    override fun isSelected(book: OperateBook) = book in mSelectBooks

    override fun inSelect(book: OperateBook) {
        mSelectBooks.add(book)
        updateActionStatus()
    }

    override fun unSelect(book: OperateBook) {
        mSelectBooks.remove(book)
        updateActionStatus()
    }

    private fun updateActionStatus() {
        // 过滤分组数量
        val books = mAdapter.get().filterIsInstance<OperateBook>().size

        /// 策略 1: 没有书籍，隐藏选项，不可操作
        if (books == 0) {
            // With no books at all, whether only groups or nothing is shown, select-all is hidden,
            // both actions are disabled and the remaining steps are skipped.
            mAllView.visibility = View.GONE
            mGroupView.isEnabled = false
            mDeleteView.isEnabled = false
            return
        }
        /// 策略 2: 未选择移动、删除不可用，有选择即可用
        if (mSelectBooks.isEmpty()) {
            mGroupView.isEnabled = false
            mDeleteView.isEnabled = false
        } else {
            mGroupView.isEnabled = true
            mDeleteView.isEnabled = true
        }
        /// 策略 3: 选择全部、反全选
        mAllView.visibility = View.VISIBLE
        // Counts are compared, not contents. With 5 books and 5 selected, the label shows
        // cancel-all in the primary colour, and with 4 selected it shows select-all.
        if (mSelectBooks.size == books) {
            mAllView.isSelected = true
            mAllView.text = "取消全选"
            mAllView.setTextColor(SkinManager.getColor(this, R.color._primary))
        } else {
            mAllView.isSelected = false
            mAllView.text = "全选"
            mAllView.setTextColor(SkinManager.getColor(this, R.color._title))
        }
    }

    /**
     * 已删除、移动的数据，清理选择状态
     */
    internal fun cleanSelectBooks() {
        // Each selected book goes to removeNotifyAny before the set is emptied, and the buttons
        // are then recomputed from what the adapter still holds.
        mSelectBooks.forEach(mAdapter::removeNotifyAny)
        mSelectBooks.clear()
        updateActionStatus()
    }
    // endregion

}
