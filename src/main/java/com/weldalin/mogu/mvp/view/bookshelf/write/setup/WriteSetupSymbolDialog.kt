/*
 * Shows a bottom panel, opened as a child of WriteSetupDialog, where the user drags writing
 * symbols into a new order and marks single symbols disabled. initView reads the full symbol list
 * and the disabled set from AppCacheHolder and shows them through FAdapter with
 * WriteSetupSymbolDelegate, which calls back into isDisable and operateSymbol. Each drag step and
 * each toggle is written to AppCacheHolder at once, and then the parent's writeChapterAction is
 * told to refresh its symbols. mAction is set in onAttach, so it exists before any click or list
 * callback can use it.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.setup

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate
import com.drakeet.multitype.MultiTypeAdapter
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseDialog
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.WriteSetupSymbolDelegate
import com.weldalin.mogu.mvp.model.cache.AppCacheHolder
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener

class WriteSetupSymbolDialog : BaseDialog<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(),
    WriteSetupSymbolAction, View.OnClickListener, BaseView<Any> {

    private lateinit var mRV: SwipeRecyclerView

    private lateinit var mAdapter: FAdapter<String>

    /**
     * Working copy of the disabled symbols; it is changed in place and written back whole on every
     * toggle.
     */
    private lateinit var mWriteSymbolDisable: MutableSet<String>

    private lateinit var mAction: WriteSetupAction

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The parent fragment is cast directly, so this dialog must be shown as a child of
        // WriteSetupDialog; any other parent throws ClassCastException here.
        mAction = parentFragment as WriteSetupDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        notSaveInstanceState(savedInstanceState)
    }

    override fun initView(context: Context, view: View) {
        // 竖屏时设置面板顶部间距
        val group = view.findViewById<View>(R.id.group)
        val groupMLP = group.layoutParams as ViewGroup.MarginLayoutParams
        // In portrait the panel starts 188dp below the top; in landscape it starts at the top.
        groupMLP.topMargin = if (Views.isPortrait(context)) SizeKit.dp2px(188F) else 0
        // 面板背景色
        val panelBgColor = Skins.color(R.color._dialogLightBg)
        group.background = DrawableKit.bg(SizeKit.dp16, SizeKit.dp16, 0, 0, panelBgColor)

        group.findViewById<View>(R.id.back).setOnClickListener(this)
        group.findViewById<View>(R.id.close).setOnClickListener(this)

        // 1. 获取缓存
        mWriteSymbolDisable = AppCacheHolder.getWriteSymbolDisable().toMutableSet()

        // The list held by this adapter is the one that drags reorder and that saveSort persists.
        mAdapter = FAdapter(AppCacheHolder.getWriteSymbolAll(context))
        mAdapter.register(String::class.java, WriteSetupSymbolDelegate(this))

        mRV = group.findViewById(R.id.rv)
        mRV.layoutManager = LinearLayoutManager(context)
        // One DragListener instance handles both the move callbacks and the selection-state
        // callbacks.
        DragListener().apply {
            // 1.设置滑动监听器
            mRV.setOnItemMoveListener(this)
            // 2.设置Item状态改变监听器
            mRV.setOnItemStateChangedListener(this)
        }
        mRV.adapter = mAdapter
    }

    override fun onClick(v: View) {
        if (Views.isFastDoubleClick(v)) return

        when (v.id) {
            // Back dismisses only this panel, while close hands closing over to the parent.
            R.id.back -> dismissAllowingStateLoss()
            R.id.close -> {
                mAction.close()
            }
        }
    }

    private fun saveSort() {
        // Stores the full current order of the adapter's list, not only the rows that moved.
        AppCacheHolder.setWriteSymbolSorted(mAdapter.getList())
        mAction.writeChapterAction.updateWriteSymbol()
    }

    // region ----------------- Action -----------------
    override fun isDisable(value: String): Boolean {
        return mWriteSymbolDisable.contains(value)
    }

    override fun operateSymbol(value: String, disable: Boolean) {
        if (disable) mWriteSymbolDisable.add(value)
        else mWriteSymbolDisable.remove(value)
        // Adding a symbol already in the set, or removing one that is absent, leaves the set as it
        // was, but the set is still saved and the refresh still runs.
        AppCacheHolder.setWriteSymbolDisable(mWriteSymbolDisable)
        mAction.writeChapterAction.updateWriteSymbol()
    }
    // endregion ---------------- Action ----------------

    override fun getAnim(): Int {
        return R.style.DialogAnimation_FromBottom
    }

    override fun getTheme(): Int {
        return R.style.DialogNotDim
    }

    override fun layoutResId() = R.layout.dialog_write_setup_symbol

    companion object {
        fun newInstance(): WriteSetupSymbolDialog {
            return WriteSetupSymbolDialog()
        }
    }

    private inner class DragListener : OnItemMoveListener, OnItemStateChangedListener {
        /**
         * 当Item位置发生变化的时候；该方法一般要做的就是两个集合相对应的位置互换。
         */
        override fun onItemMove(srcHolder: RecyclerView.ViewHolder, targetHolder: RecyclerView.ViewHolder): Boolean {
            // For example, dragging the row at position 3 above the row at position 2 calls this
            // with 3 and 2, and the list order is saved right away.
            val fromPosition = srcHolder.adapterPosition
            val toPosition = targetHolder.adapterPosition

            // Moves the row in the list the adapter renders before notifying, so the data and the
            // view keep the same order. Each move step is persisted at once.
            mAdapter.moveNotify(fromPosition, toPosition)

            saveSort()
            // Returning true accepts the move, so the drag goes on from the new position.
            return true
        }

        /**
         * 当Item侧滑删除时回调，此处不做处理。
         */
        override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {

        }

        /**
         * 当Item的在拖动或者侧滑删除（只有手指触摸到的时候）发生改变时，会回调该方法。
         *
         * @param viewHolder viewHolder.
         * @param actionState actionState, has three state:
         *                    [ItemTouchHelper.ACTION_STATE_IDLE],
         *                    [ItemTouchHelper.ACTION_STATE_DRAG],
         *                    [ItemTouchHelper.ACTION_STATE_SWIPE].
         */
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder, actionState: Int) {
            // 第一种状态是：Idle–空闲，既不是移动也不是滑动的时候；
            // 第二种状态是：Swipe–侧滑删除，当你侧滑删除是的时候背景颜色应该跟随着改变；
            // 第三种属性是：Drag–拖拽，当你移动的时候，想要给一个拖拽的提示，也得是根据这种状态来改变。
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                val color = SkinManager.getColor(requireContext(), R.color._background2)
                viewHolder.itemView.setBackgroundColor(color)
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // Colour 0 is fully transparent and clears the highlight that was set when the
                // drag started.
                viewHolder.itemView.setBackgroundColor(0)
            }
        }
    }
}
