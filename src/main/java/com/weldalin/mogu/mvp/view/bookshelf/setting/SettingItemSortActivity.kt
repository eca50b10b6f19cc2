/*
 * A screen for reordering the setting entries of one book by dragging rows in a flat list of
 * category rows and their child item rows, then saving the new order. The book id arrives as the
 * "bookId" intent extra, and once the list view is laid out the presenter loads the entries, which
 * come back through showSettingSort into the adapter. The inner DragListener keeps two structures
 * in step on every accepted move: each item's parent child list and the adapter's flat list. The
 * ok button is enabled after the first accepted move; pressing it hands the adapter's list to the
 * presenter, and saveSettingSort then closes the screen.
 */
package com.weldalin.mogu.mvp.view.bookshelf.setting

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.vo.SettingContents
import com.weldalin.mogu.data.vo.SettingContentsCategoryVo
import com.weldalin.mogu.data.vo.SettingContentsItemVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.SettingContentsCategorySortDelegate
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.SettingContentsItemSortDelegate
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.presenter.bookshelf.setting.SettingItemSortContract
import com.weldalin.mogu.mvp.presenter.bookshelf.setting.SettingItemSortPresenter
import com.weldalin.mogu.tool.util.Views
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener
import java.util.Collections

/**
 * 设定的排序
 */
class SettingItemSortActivity : BaseActivity<SettingItemSortContract.View, SettingItemSortContract.Presenter, Any>(), SettingItemSortContract.View,
        ((View) -> Unit) {

    /**
     * Read from the intent in onCreateActivity; 0 when the extra is absent.
     */
    private var mBookId = 0L
    private lateinit var mOkView: View
    private lateinit var mAdapter: FAdapter<SettingContents>
    private lateinit var mRV: SwipeRecyclerView

    override fun initPresenter(): SettingItemSortContract.Presenter = SettingItemSortPresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        mBookId = intent.getLongExtra("bookId", 0)
        // The layout is only set when finishWhenEmpty returns false for the id.
        if (finishWhenEmpty(mBookId)) return
        setContentView(R.layout.activity_setting_sort)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        mOkView = findViewById<View>(R.id.ok).apply { setOnClickListener(this@SettingItemSortActivity) }
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        // Adapter
        mAdapter = FAdapter<SettingContents>().apply {
            register(SettingContentsCategoryVo::class.java, SettingContentsCategorySortDelegate())
            register(SettingContentsItemVo::class.java, SettingContentsItemSortDelegate())
        }
        mRV = findViewById<SwipeRecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(this@SettingItemSortActivity)
            // One listener object serves both move and state callbacks, so the position it records
            // during moves is visible when the drag ends.
            val dragListener = DragListener()
            setOnItemMoveListener(dragListener)
            setOnItemStateChangedListener(dragListener)
            adapter = mAdapter
        }

        // 获取数据
        mRV.post {
            // Posting delays the load until the view has been laid out.
            mPresenter.getSettingSort(mBookId)
        }
    }

    /**
     * The activity is itself the click listener for back and ok; clicks that isFastDoubleClick
     * flags are ignored.
     */
    override fun invoke(v: View) {
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.ok -> clickOk()
        }
    }

    private fun clickOk() {
        mPresenter.saveSettingSort(mAdapter.get())
    }

    /**
     * Replaces the whole flat list and redraws every row.
     */
    override fun showSettingSort(contents: List<SettingContents>) {
        mAdapter.setList(contents)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Called after the presenter has saved, and simply leaves the screen.
     */
    override fun saveSettingSort() {
        onBackPressed()
    }

    private inner class DragListener : OnItemMoveListener, OnItemStateChangedListener {

        /** 拖动结束,需要隐藏空的子项 */
        private var mNeedRemoveWhenNoExpandPosition = -1

        /**
         * Rows of view type 0 are treated as category rows (they are cast to
         * SettingContentsCategoryVo); all others are item rows. Returning false rejects the move
         * and leaves both lists unchanged.
         */
        override fun onItemMove(srcHolder: RecyclerView.ViewHolder, targetHolder: RecyclerView.ViewHolder): Boolean {
            // 分组不允许移动
            if (srcHolder.itemViewType == 0) return false

            val srcPosition = srcHolder.adapterPosition
            val targetPosition = targetHolder.adapterPosition
            val srcItem = mAdapter.get()[srcPosition] as SettingContentsItemVo

            if (targetHolder.itemViewType == 0) {
                // 父类 在父类中移动
                val targetItem = mAdapter.get()[targetPosition] as SettingContentsCategoryVo
                // Example: flat list [A, a1, a2, B, b1], dragging a2 (2) onto B (3) goes top to
                // bottom, so a2 becomes the first child of B, and the flat swap gives [A, a1, B,
                // a2, b1].
                if (srcPosition < targetPosition) {
                    // 上到下
                    (srcItem.parent.child as MutableList).remove(srcItem)
                    (targetItem.child as MutableList).add(0, srcItem)
                    srcItem.parent = targetItem
                } else if (srcPosition > targetPosition) {
                    // 下到上
                    targetItem.previous?.let {
                        (srcItem.parent.child as MutableList).remove(srcItem)
                        (it.child as MutableList).add(srcItem)
                        // Going up past a category row makes the item the last child of that
                        // category's previous; with no previous the move is rejected.
                        srcItem.parent = targetItem.previous!!
                    } ?: return false
                } else {
                    // 没有移动
                    return false
                }
            } else {
                // 子类 限制不允许跨组 子在子中移动
                val targetItem = mAdapter.get()[targetPosition] as SettingContentsItemVo
                // Items may only be swapped within the same parent; indexOf finds their places in
                // that child list, which can differ from the flat positions.
                if (srcItem.parent !== targetItem.parent) return false
                // 移动 或 交换
                Collections.swap(srcItem.parent.child, targetItem.parent.child.indexOf(srcItem), targetItem.parent.child.indexOf(targetItem))
            }

            // 交换前台显示
            Collections.swap(mAdapter.get(), srcPosition, targetPosition)
            // The flat list is swapped only after the parent lists have been updated, so both show
            // the same order.
            mAdapter.notifyItemMoved(srcPosition, targetPosition)
            // 记录拖动结束
            mNeedRemoveWhenNoExpandPosition = targetPosition
            // 启用保存
            mOkView.isEnabled = true
            // The target position is remembered so the drop handler can check the row's final
            // parent.
            return true
        }

        override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {
            // 不支持滑动
        }

        /**
         * Highlights the row while it is dragged and restores a transparent background when it is
         * released.
         */
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder, actionState: Int) {
            if (actionState == OnItemStateChangedListener.ACTION_STATE_DRAG) {
                // A new drag clears any position left from an earlier drag.
                mNeedRemoveWhenNoExpandPosition = -1
                // 颜色改变
                val color = SkinManager.getColor(this@SettingItemSortActivity, R.color._background2)
                viewHolder.itemView.setBackgroundColor(color)
            } else if (actionState == OnItemStateChangedListener.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
                // 数据变化
                if (mNeedRemoveWhenNoExpandPosition != -1) {
                    // If the dropped item ended up under a collapsed category, it is removed from
                    // the flat list only; it stays in its parent's child list, so the saved order
                    // keeps it.
                    val item = mAdapter.get()[mNeedRemoveWhenNoExpandPosition]
                    if (item is SettingContentsItemVo && !item.parent.isExpand) { // 子类并且已折叠
                        // 前台显示隐藏
                        mAdapter.getList().removeAt(mNeedRemoveWhenNoExpandPosition)
                        mAdapter.notifyItemRemoved(mNeedRemoveWhenNoExpandPosition)
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Opens the screen for the given book id.
         */
        fun start(context: Context, bookId: Long) {
            context.startActivity(Intent(context, SettingItemSortActivity::class.java)
                    .putExtra("bookId", bookId))
        }
    }

    override fun name() = "设定排序"
}
