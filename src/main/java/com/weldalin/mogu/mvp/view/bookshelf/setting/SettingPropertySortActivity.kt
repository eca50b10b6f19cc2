/*
 * Lets the user reorder the properties of one item by dragging rows, then saves that order. The
 * item id comes in as an intent extra. refresh asks the presenter for the list, which arrives
 * through showPropertySort into the adapter. DragListener reorders the adapter's own list, so
 * clickOk hands that list to savePropertySort, and callbackSavePropertySort reports RESULT_OK back
 * to the caller.
 */
package com.weldalin.mogu.mvp.view.bookshelf.setting

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.vo.SettingSortVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.SettingSortDelegate
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.bookshelf.setting.SettingPropertySortContract
import com.weldalin.mogu.mvp.presenter.bookshelf.setting.SettingPropertySortPresenter
import com.weldalin.mogu.tool.util.Views
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener


/**
 * 设定属性排序
 */
class SettingPropertySortActivity : BaseActivity<SettingPropertySortContract.View
        , SettingPropertySortContract.Presenter, Any>(), SettingPropertySortContract.View, (View) -> Unit {
    companion object {
        /**
         * Started for a result: the caller gets RESULT_OK with this requestCode only after a save
         * succeeds, and backing out without saving sets no result here.
         */
        fun start(context: Activity, requestCode: Int, itemId: Long) {
            context.startActivityForResult(Intent(context, SettingPropertySortActivity::class.java)
                    .putExtra("itemId", itemId), requestCode)
        }
    }

    private lateinit var mAdapter: FAdapter<SettingSortVo>
    private lateinit var mRV: SwipeRecyclerView
    private lateinit var mOkView: View
    // Zero when the extra is missing, since getLongExtra falls back to 0.
    private var mItemId: Long = 0

    override fun initPresenter() = SettingPropertySortPresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        mItemId = intent.getLongExtra("itemId", 0)
        // When finishWhenEmpty returns true, the rest of creation is skipped, including
        // setContentView.
        if (finishWhenEmpty(mItemId)) return
        setContentView(R.layout.activity_setting_property_sort)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        mOkView = findViewById<View>(R.id.ok)
                .also { it.setOnClickListener(this) }
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)

        // 初始化
        mAdapter = FAdapter<SettingSortVo>().apply {
            register(SettingSortVo::class.java, SettingSortDelegate())
        }
        mRV = findViewById<SwipeRecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(this@SettingPropertySortActivity)
            // One DragListener instance serves as both the move listener and the state listener,
            // so drag highlighting and reordering share one object.
            val listener = DragListener()
            setOnItemMoveListener(listener)
            setOnItemStateChangedListener(listener)
            adapter = mAdapter
            // The header takes adapter position 0, which is why onItemMove subtracts one from
            // every adapter position.
            addHeaderView(layoutInflater.inflate(R.layout.activity_setting_property_sort_header, this, false))
            // Posting queues the first load on the view's message queue, so it runs after init has
            // returned and the adapter and header are in place.
            post { refresh() }
        }
    }

    override fun invoke(v: View) {
        // Clicks that Views.isFastDoubleClick reports are dropped before any dispatch.
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.ok -> clickOk()
        }
    }

    private fun clickOk() {
        mPresenter.savePropertySort(mAdapter.get())
    }

    override fun showPropertySort(vos: List<SettingSortVo>) {
        mAdapter.setList(vos)
        mAdapter.notifyDataSetChanged()
    }

    override fun callbackSavePropertySort() {
        // Only this path sets RESULT_OK, after the presenter reports that the save is done.
        setResult(Activity.RESULT_OK)
        onBackPressed()
    }

    override fun name() = "设定属性排序"

    override fun refresh() {
        mPresenter.getPropertySort(mItemId)
    }

    private inner class DragListener : OnItemMoveListener, OnItemStateChangedListener {

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder, actionState: Int) {
            // While a row is dragged it gets the skin's _background2 color; going back to idle
            // makes it transparent, and other states leave the background as it is.
            if (actionState == OnItemStateChangedListener.ACTION_STATE_DRAG) {
                val color = Skins.color(R.color._background2)
                viewHolder.itemView.setBackgroundColor(color)
            } else if (actionState == OnItemStateChangedListener.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
            }
        }

        override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {
        }

        override fun onItemMove(srcHolder: RecyclerView.ViewHolder, targetHolder: RecyclerView.ViewHolder): Boolean {
            // Targets whose view type is not 0 are refused, so no row is swapped with them.
            if (targetHolder.itemViewType != 0) return false
            val from = srcHolder.adapterPosition - 1 // -1 header
            // Example: dragging the row at adapter position 3 onto position 1 moves list index 2
            // to index 0.
            val to = targetHolder.adapterPosition - 1 // -1 header
            // Moving the row in the adapter's own list means clickOk saves the order the user sees.
            mAdapter.moveNotify(from, to)
            // Any successful move enables OK, so the new order can be saved.
            mOkView.isEnabled = true
            return true
        }
    }
}
