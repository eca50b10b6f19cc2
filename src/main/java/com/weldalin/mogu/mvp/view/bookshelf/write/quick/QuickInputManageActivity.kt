/*
 * Screen for managing one book's quick-input strings: listing, adding, deleting and reordering
 * them by drag. The presenter loads the list for the book id and returns it through
 * showQuickInput. Add, delete and reorder each pass the presenter the book id and the adapter's
 * current list. Items sit in a wrapping flexbox grid. A flag set while dragging ensures the order
 * is saved only when a finished drag actually moved something. Setting RESULT_OK on update tells
 * the launching fragment that the list changed.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.quick

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.QuickInputManageDelegate
import com.weldalin.mogu.mvp.presenter.bookshelf.write.quick.QuickInputManageContract
import com.weldalin.mogu.mvp.presenter.bookshelf.write.quick.QuickInputManagePresenter
import com.weldalin.mogu.mvp.view.dialog.BottomInputDialog
import com.weldalin.mogu.tool.util.Views
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.yanzhenjie.recyclerview.touch.OnItemMovementListener
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener
import java.util.Collections

class QuickInputManageActivity : BaseActivity<QuickInputManageContract.View, QuickInputManageContract.Presenter, Any>(),
                                 QuickInputManageContract.View, QuickInputManageAction, (View) -> Unit
{
    companion object {
        /**
         * Starts this screen for a result from a fragment, putting bookId under the same key that
         * onCreateActivity reads back.
         */
        fun start(context: Fragment, requestCode: Int, bookId: Long) {
            context.startActivityForResult(Intent(context.context, QuickInputManageActivity::class.java)
                                                   .putExtra("bookId", bookId),
                    requestCode)
        }
    }

    private lateinit var mAdapter: FAdapter<String>
    // Book whose quick inputs are managed; 0 when the extra is missing.
    private var mBookId: Long = 0
    // True once any item has moved during the current drag; reset when a drag starts and checked
    // when it ends.
    private var mMove: Boolean = false
    private lateinit var mRV: SwipeRecyclerView

    override fun initPresenter(): QuickInputManageContract.Presenter {
        return QuickInputManagePresenter()
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        mBookId = intent.getLongExtra("bookId", 0)
        // Stops before inflating the layout when finishWhenEmpty reports true for the id;
        // initView's findViewById calls need this layout in place.
        if (finishWhenEmpty(mBookId)) return
        setContentView(R.layout.activity_quick_input_manage)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(::invoke)
        mAdapter = FAdapter<String>()
        // The delegate receives this activity as its QuickInputManageAction, so its delete
        // requests arrive in delete below.
        mAdapter.register(String::class.java, QuickInputManageDelegate(this))
        mRV = findViewById(R.id.rv)
        // Flexbox wraps items across rows, which is why drags are allowed in all four directions.
        mRV.layoutManager = FlexboxLayoutManager(this)
        // One listener object handles move, drag-flag and state-change callbacks, so they share
        // mMove.
        val dragListener = DragListener()
        mRV.setOnItemMoveListener(dragListener)
        mRV.setOnItemMovementListener(dragListener)
        mRV.setOnItemStateChangedListener(dragListener)
        val addView = layoutInflater.inflate(R.layout.item_quick_input_add, mRV, false)
        addView.setOnClickListener(::invoke)
        // The add button is a footer after the items; its clicks go through invoke, like the back
        // button.
        mRV.addFooterView(addView)
        mRV.adapter = mAdapter
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        // Loads the list for the book; the presenter answers through showQuickInput.
        mPresenter.getQuickInput(mBookId)
    }

    override operator fun invoke(v: View) {
        // Clicks that Views.isFastDoubleClick flags as repeats are dropped.
        if (Views.isFastDoubleClick(v)) return

        when (v.id) {
        // 添加快捷输入
            R.id.add -> clickAddQuickInput()
        // 返回
            R.id.back -> onBackPressed()
        }
    }

    private fun clickAddQuickInput() {
        BottomInputDialog.show(supportFragmentManager,
                "快捷输入",
                "",
                "请在此输入快捷输入内容",
                "快捷输入内容",
                10,
                "添加") { str ->
            if (mAdapter.get().contains(str)) {
                showWarning("内容已存在")
                false
            } else {
                mPresenter.create(mBookId, mAdapter.getList(), str)
                true
            }
        }
    }


    override fun delete(item: String) {
        // Passes the whole current list along with the item to remove.
        mPresenter.delete(mBookId, mAdapter.getList(), item)
    }

    /**
     * 展示快捷输入
     */
    override fun showQuickInput(quickInputList: MutableList<String>) {
        // Replaces the adapter's list and redraws everything, since entries may have been added,
        // removed or reordered.
        mAdapter.setList(quickInputList)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * 回调快捷输入更新
     */
    override fun callbackQuickInputUpdate() {
        // Marks the result OK so the fragment that started this screen can tell the list changed.
        setResult(Activity.RESULT_OK)
    }

    override fun name(): String {
        return "快捷输入管理"
    }

    private inner class DragListener : OnItemMovementListener, OnItemMoveListener, OnItemStateChangedListener {
        override fun onItemMove(srcHolder: RecyclerView.ViewHolder, targetHolder: RecyclerView.ViewHolder): Boolean {
            // Only targets of view type 0 accept a move; returning false keeps the dragged item in
            // place.
            if (targetHolder.itemViewType != 0) return false

            val fromPosition = srcHolder.adapterPosition
            val toPosition = targetHolder.adapterPosition

            // Moves the dragged item one step at a time. From 1 to 3 swaps (1,2) then (2,3),
            // leaving it at 3 with the items between shifted back by one. When the positions are
            // equal, nothing is swapped.
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    Collections.swap(mAdapter.get(), i, i + 1)
                }
            } else if (fromPosition >= toPosition + 1) {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(mAdapter.get(), i, i - 1)
                }
            }
            mAdapter.notifyItemMoved(fromPosition, toPosition)
            // Set even when the positions are equal, so any accepted move counts as a change.
            mMove = true
            return true
        }

        override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {
        }

        /**
         * 拖动管理
         */
        override fun onDragFlags(recyclerView: RecyclerView, targetViewHolder: RecyclerView.ViewHolder): Int {
            // All four directions are allowed, since items in the wrapping grid can sit beside or
            // below each other.
            return ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        }

        /**
         * 侧滑动作，不支持侧滑
         */
        override fun onSwipeFlags(recyclerView: RecyclerView, targetViewHolder: RecyclerView.ViewHolder): Int {
            // ACTION_STATE_IDLE is 0, so no swipe direction is enabled.
            return ItemTouchHelper.ACTION_STATE_IDLE
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder, actionState: Int) {
            when (actionState) {
                ItemTouchHelper.ACTION_STATE_DRAG -> { //拖动的时候
                    // A new drag starts with no moves recorded.
                    mMove = false
                }
                ItemTouchHelper.ACTION_STATE_IDLE -> { //拖动结束
                    if (mMove) {
                        // Saves the order only when the finished drag actually moved something, so
                        // a pick-up-and-drop causes no save.
                        mPresenter.save(mBookId, mAdapter.getList())
                    }
                }
            }
        }
    }
}
