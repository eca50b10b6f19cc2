/*
 * Shows one book's volumes in a drag-sortable list and sends every edit to the presenter. The book
 * id comes from the "bookId" extra that start puts on the intent. init builds the adapter and
 * attaches the drag listener, then posts refresh; the presenter's result comes back through
 * showVolumeManage. Dragging reorders the adapter and enables OK. OK sends the adapter's current
 * order to saveVolumeSort, and the presenter's callback closes the screen.
 */
package com.weldalin.mogu.mvp.view.bookshelf.chapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.vo.VolumeManageVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.VolumeManageDelegate
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.bookshelf.chapter.VolumeManageContract
import com.weldalin.mogu.mvp.presenter.bookshelf.chapter.VolumeManagePresenter
import com.weldalin.mogu.mvp.view.dialog.BottomMenuDialog
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.mvp.view.dialog.PromptDialog
import com.weldalin.mogu.tool.util.Views
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener


/**
 * 卷管理
 */
class VolumeManageActivity : BaseActivity<VolumeManageContract.View,VolumeManageContract.Presenter,Any>(),
    VolumeManageContract.View, VolumeManageAction,(View) -> Unit{
    
    private lateinit var mRV: SwipeRecyclerView
    private lateinit var mOkView: View
    
    /**
     * Stays 0 until onCreateActivity reads the extra. It is used to load the volumes and to create
     * or release volumes.
     */
    private var mBookId = 0L
    private lateinit var mAdapter: FAdapter<VolumeManageVo>

    override fun initPresenter() = VolumeManagePresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        // Falls back to 0 when the extra is absent. If finishWhenEmpty returns true, the layout is
        // never set.
        mBookId = intent.getLongExtra("bookId",0L)
        if(finishWhenEmpty(mBookId)) return
        setContentView(R.layout.activity_volume_manage)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        mOkView = findViewById<View>(R.id.ok)
        mOkView.setOnClickListener(this)
    }

    /**
     * mAdapter is assigned only here. Any earlier callback that touches it would throw
     * UninitializedPropertyAccessException.
     */
    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        mAdapter = FAdapter()
        mAdapter.register(
            VolumeManageVo::class.java,
            VolumeManageDelegate(this)
        )
        mRV = findViewById<SwipeRecyclerView>(R.id.rv)
        mRV.layoutManager = LinearLayoutManager(this)
        val onDragListener = DragListener()
        mRV.setOnItemMoveListener(onDragListener)
        mRV.setOnItemStateChangedListener(onDragListener)
        mRV.adapter = mAdapter
        // Posted to the view's queue rather than called directly, so the load starts only after
        // init has returned.
        mRV.post{
            refresh()
        }
    }
    

    /**
     * The activity is the click listener for both back and ok. Quick repeat clicks are dropped
     * before the id is checked.
     */
    override fun invoke(v: View) {
        if(Views.isFastDoubleClick(v))return
        when(v.id){
            R.id.ok -> clickOk()
            R.id.back -> onBackPressed()
        }
    }

    private fun clickOk() {
        // The adapter's list already holds any dragged order, because onItemMove moves the backing
        // list.
        mPresenter.saveVolumeSort(mAdapter.get())
    }

    /**
     * Replaces the whole list and rebinds every row instead of applying a diff.
     */
    override fun showVolumeManage(vos: List<VolumeManageVo>) {
        mAdapter.setList(vos)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Runs only after the presenter reports the save, so the screen closes once the order is
     * stored.
     */
    override fun saveVolumeSort() = onBackPressed()

    override fun deleteVolume(vo: VolumeManageVo) {
        // Removes just this row; the list is not reloaded from the presenter.
        mAdapter.removeNotify(vo)
    }

    override fun refresh() {
        mPresenter.getVolumeManage(mBookId)
    }

    override fun showVolumeManageMore(vo: VolumeManageVo) {
        BottomMenuDialog.show(fragmentManager(),
            arrayOf(
                BottomMenuDialog.MenuItem(R.id.front,R.drawable._icon_volume_create_new_behind,"本卷前新建卷"),
                BottomMenuDialog.MenuItem(R.id.behind,R.drawable._icon_volume_create_new,"本卷后新建卷"),
                BottomMenuDialog.MenuItem(R.id.modify,R.drawable._icon_volume_edit,"编辑卷"),
                BottomMenuDialog.MenuItem(R.id.release,R.drawable._icon_volume_release,"释放卷"),
                BottomMenuDialog.MenuItem(R.id.delete,R.drawable._icon_trash,"删除卷")
            )
        ){
            when(it.id){
                // true creates the new volume before vo and false creates it after, matching the
                // two menu labels.
                R.id.front -> CreateVolumeDialog.newInstance(mBookId, vo.id, true).show(supportFragmentManager)
                R.id.behind -> CreateVolumeDialog.newInstance(mBookId, vo.id, false).show(supportFragmentManager)
                // The one-argument form edits the existing volume instead of creating one.
                R.id.modify -> CreateVolumeDialog.newInstance(vo.id).show(supportFragmentManager)
                R.id.delete ->ConfirmDialog.newInstance("删除卷","卷删除后，内部章节将一并删除，可通过章节回收站恢复，是否确认删除？")
                    .setCallback(object :ConfirmDialog.Callback{
                        override fun onConfirm(text: String?, confirmed: Boolean) {
                            // Only a confirmed answer trashes the volume; a false result leaves it
                            // alone.
                            if(confirmed)mPresenter.trashVolume(vo)
                        }
                    })
                    .show(supportFragmentManager)
                R.id.release -> {
                    // Releasing needs at least one other volume. With two rows the release dialog
                    // opens; with one, a prompt explains why it can't.
                    if(mAdapter.size() > 1)VolumeReleaseDialog.newInstance(mBookId,vo.id).show(supportFragmentManager)
                    else PromptDialog.newInstance("无法释放","当前仅有一卷，无法执行释放操作").show(supportFragmentManager)
                }
            }
        }
    }

    /**
     * Inner so that it can reach mAdapter and mOkView.
     */
    private inner class DragListener: OnItemMoveListener, OnItemStateChangedListener{
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder, actionState: Int) {
            if(actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                // 拖拽的时候背景就透明了，这里我们可以添加一个特殊背景
                val color = Skins.color(R.color._background2)
                // The highlight is set when a drag starts and cleared when the row returns to
                // idle.
                viewHolder.itemView.setBackgroundColor(color)
                mAdapter.notifyAction(10)
            } else if(actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // 在手松开的时候还原背景。
                viewHolder.itemView.setBackgroundColor(0)
            }
        }

        override fun onItemMove(srcHolder: RecyclerView.ViewHolder, targetHolder: RecyclerView.ViewHolder): Boolean {
            val fromPosition = srcHolder.adapterPosition
            val toPosition = targetHolder.adapterPosition
            // The backing list is moved as well as the views, so the order saved by clickOk
            // matches what is on screen.
            mAdapter.moveNotify(fromPosition, toPosition)
            // Every accepted move enables OK, and nothing in this class disables it again.
            mOkView.isEnabled = true // 改动后启用OK按钮
            return true
        }

        /**
         * Empty, so a swipe never removes a row from the list.
         */
        override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {
        }
    }

    override fun name() = "卷管理"
    
    companion object{
        
        /**
         * Puts the book id under the same "bookId" key that onCreateActivity reads.
         */
        fun start(context: Context,bookId:Long){
            context.startActivity(Intent(context,VolumeManageActivity::class.java)
                .putExtra("bookId",bookId))
        }
        
    }
}
