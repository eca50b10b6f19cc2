/*
 * Shows a book's outline entries in a drag-sortable list and saves their new order. The book id
 * arrives in the "bookId" extra that start sets. init builds the adapter and list, then posts
 * refresh, which asks the presenter for entries that come back through showOutlineSort. Each drag
 * step moves an item inside the adapter's own list and enables the ok view. Pressing ok hands that
 * reordered list to the presenter, and callbackSaveOutlineSort then closes the screen.
 */
package com.weldalin.mogu.mvp.view.bookshelf.outline

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper.ACTION_STATE_DRAG
import androidx.recyclerview.widget.ItemTouchHelper.ACTION_STATE_IDLE
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.vo.OutlineSortVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.OutlineSortDelegate
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.bookshelf.outline.OutlineSortContract
import com.weldalin.mogu.mvp.presenter.bookshelf.outline.OutlineSortPresenter
import com.weldalin.mogu.tool.util.Views
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener

/**
 * 书中大纲排序
 *
 */
class OutlineSortActivity : BaseActivity<OutlineSortContract.View, OutlineSortContract.Presenter, Any>(), OutlineSortContract.View,
        (View) -> Unit {
    /**
     * Holds zero when the extra is missing, since 0L is the default passed to getLongExtra.
     */
    private var mBookId = 0L

    private lateinit var mOkView: View

    private lateinit var mRV: SwipeRecyclerView
    private lateinit var mAdapter: FAdapter<OutlineSortVo>

    override fun name(): String = "大纲排序"

    override fun initPresenter(): OutlineSortContract.Presenter = OutlineSortPresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        mBookId = intent.getLongExtra("bookId", 0L)
        // When finishWhenEmpty reports true for the id, the method returns before any layout is
        // set.
        if (finishWhenEmpty(mBookId)) return
        setContentView(R.layout.activity_outline_sort)
    }

    override fun initView() {
        // The activity itself, as a (View) -> Unit, is the click listener for both back and ok,
        // and invoke tells them apart by view id.
        findViewById<View>(R.id.back).setOnClickListener(this)
        mOkView = findViewById(R.id.ok)
        mOkView.setOnClickListener(this)
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        mAdapter = FAdapter<OutlineSortVo>()
        mAdapter.register(OutlineSortVo::class.java, OutlineSortDelegate())
        mRV = findViewById(R.id.rv)
        mRV.layoutManager = LinearLayoutManager(this)
        // one listener handles both moving and drag highlighting
        val listener = DragListener()
        mRV.setOnItemMoveListener(listener)
        mRV.setOnItemStateChangedListener(listener)
        mRV.adapter = mAdapter
        // Posting puts the first load on the view's message queue, so it runs after init has
        // returned.
        mRV.post { refresh() }
    }

    override fun refresh() {
        mPresenter.getOutlineSort(mBookId)
    }

    override fun showOutlineSort(vos: List<OutlineSortVo>) {
        // Replaces the whole list and redraws every row, so a reload discards any drag order that
        // has not been saved.
        mAdapter.setList(vos)
        mAdapter.notifyDataSetChanged()
    }

    //region Click

    override fun invoke(v: View) {
        // Clicks for which isFastDoubleClick returns true are dropped.
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.ok -> clickOk()
        }
    }

    private fun clickOk() {
        // Saves the adapter's list in its current order, which the drag moves have reordered in
        // place.
        mPresenter.saveOutlineSort(mAdapter.get())
    }

    /**
     * A finished save leaves the screen the same way the back button does.
     */
    override fun callbackSaveOutlineSort() {
        onBackPressed()
    }

    //endregion

    private inner class DragListener : OnItemMoveListener, OnItemStateChangedListener {
        /**
         * The dragged row is tinted with the skin's _background2 color. Color 0, which is fully
         * transparent, clears the tint once the row goes idle.
         */
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder, actionState: Int) {
            when (actionState) {
                ACTION_STATE_DRAG -> {
                    viewHolder.itemView.setBackgroundColor(Skins.color(R.color._background2))
                }
                ACTION_STATE_IDLE -> {
                    viewHolder.itemView.setBackgroundColor(0)
                }
            }
        }

        /**
         * Runs once for each step of a drag. Moving the row at position 2 onto the row at 0 calls
         * moveNotify(2, 0), which reorders the list that clickOk later saves. Returning true
         * reports the move as done.
         */
        override fun onItemMove(srcHolder: RecyclerView.ViewHolder, targetHolder: RecyclerView.ViewHolder): Boolean {
            val fromPosition = srcHolder.adapterPosition
            val toPosition = targetHolder.adapterPosition
            mAdapter.moveNotify(fromPosition, toPosition)
            mOkView.isEnabled = true
            return true
        }

        override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {}
    }

    companion object {
        /**
         * Stores the id under the same "bookId" key that onCreateActivity reads, so the two
         * strings must match.
         */
        fun start(context: Context, bookId: Long) {
            context.startActivity(Intent(context, OutlineSortActivity::class.java)
                    .putExtra("bookId", bookId))
        }
    }
}
