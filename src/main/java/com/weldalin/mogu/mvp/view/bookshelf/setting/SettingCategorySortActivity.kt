/*
 * Shows a book's categories in a drag-sortable list and saves the new order. The book id comes in
 * as an intent extra written by start, the presenter is asked for the list, and showCategorySort
 * fills the adapter. Dragging reorders the adapter data in place and enables the ok view. Clicking
 * ok passes the adapter's current list to the presenter, and callbackSaveCategorySort closes the
 * screen. The activity itself is the click listener for both back and ok.
 */
package com.weldalin.mogu.mvp.view.bookshelf.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.vo.SettingSortVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.SettingSortDelegate
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.presenter.bookshelf.setting.SettingCategorySortContract
import com.weldalin.mogu.mvp.presenter.bookshelf.setting.SettingCategorySortPresenter
import com.weldalin.mogu.tool.util.Views
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener


/**
 * 描述： 书籍分类排列
 */
class SettingCategorySortActivity:
        BaseActivity<SettingCategorySortContract.View, SettingCategorySortContract.Presenter, Any>(),
        SettingCategorySortContract.View,
        (View) -> Unit {

    /**
     * Stays 0L when the extra is missing, and this is the value that finishWhenEmpty checks.
     */
    private var mBookId = 0L
    private lateinit var mAdapter: FAdapter<SettingSortVo>
    private lateinit var mRV: SwipeRecyclerView
    private lateinit var mOkView: View

    override fun initPresenter(): SettingCategorySortContract.Presenter = SettingCategorySortPresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        // The key must match the one that start writes.
        mBookId = intent.getLongExtra("bookId", 0L)
        // When finishWhenEmpty returns true, no layout is set and the rest of this method is
        // skipped.
        if (finishWhenEmpty(mBookId)) return

        setContentView(R.layout.activity_setting_category_sort)
    }

    override fun initView() {
        // The activity implements (View) -> Unit, so it serves as the listener and every click
        // lands in invoke.
        findViewById<View>(R.id.back).setOnClickListener(this)
        mOkView = findViewById(R.id.ok)
        mOkView.setOnClickListener(this)
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        mAdapter = FAdapter()
        mAdapter.register(SettingSortVo::class.java, SettingSortDelegate())

        mRV = findViewById<View>(R.id.rv) as SwipeRecyclerView
        mRV.layoutManager = LinearLayoutManager(this)
        // One object handles both the move callbacks and the drag-state callbacks.
        var listener = DragListener()
        mRV.setOnItemMoveListener(listener)
        mRV.setOnItemStateChangedListener(listener)
        mRV.adapter = mAdapter
        // Posting queues the first load behind the current setup, so the adapter and listeners are
        // attached before the data arrives.
        mRV.post { refresh() }
    }

    override fun invoke(v: View) {
        // Clicks that Views.isFastDoubleClick flags are dropped before any action runs.
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.ok -> clickOk()
        }
    }

    private fun clickOk() {
        // Saves the order exactly as the adapter holds it after any drags.
        mPresenter.saveCategorySort(mAdapter.get())
    }

    override fun showCategorySort(vos: List<SettingSortVo>) {
        // Replaces and redraws the whole list, so a refresh discards any unsaved drag order.
        mAdapter.setList(vos)
        mAdapter.notifyDataSetChanged()
    }

    override fun callbackSaveCategorySort() {
        onBackPressed()
    }

    override fun refresh() {
        mPresenter.getCategorySort(mBookId)
    }

    override fun name(): String = "设定分类排序"

    private inner class DragListener : OnItemMoveListener, OnItemStateChangedListener {
        override fun onItemMove(srcHolder: RecyclerView.ViewHolder, targetHolder: RecyclerView.ViewHolder): Boolean {
            val srcPosition = srcHolder.adapterPosition
            val targetPosition = targetHolder.adapterPosition
            // 更新数据源,更新UI
            mAdapter.moveNotify(srcPosition, targetPosition)
            // Any move marks the order as changed by enabling ok.
            mOkView.isEnabled = true
            // Returning true accepts the move.
            return true
        }

        /**
         * Dismiss events leave the list unchanged.
         */
        override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) { }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder, actionState: Int) {
            when (actionState) {
                // A dragged row takes the skin's _background2 colour to stand out, and the idle
                // state resets it to 0, which is transparent.
                OnItemStateChangedListener.ACTION_STATE_DRAG -> {
                    viewHolder.itemView.setBackgroundColor(SkinManager.getColor(this@SettingCategorySortActivity, R.color._background2))
                }

                OnItemStateChangedListener.ACTION_STATE_IDLE -> {
                    viewHolder.itemView.setBackgroundColor(0)
                }
            }
        }
    }

    companion object {
        /**
         * Only the book id is passed, and the presenter fetches the category list later.
         */
        fun start(context: Context, bookId: Long) {
            context.startActivity(Intent(context, SettingCategorySortActivity::class.java)
                    .putExtra("bookId", bookId))
        }
    }
}
