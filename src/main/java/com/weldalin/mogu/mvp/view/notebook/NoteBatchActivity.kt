/*
 * Shows a folder's notes in a two-column grid where the user can select notes and then move them
 * to another folder or delete them. The selection is a set held by the activity. It is read and
 * changed through isSelected, inSelect and unSelect, which are overrides reachable by the item
 * delegate that is built with this activity. Every change to the selection calls
 * updateActionStatus to refresh the buttons. Notes are loaded through the presenter once the list
 * is set up, and showBookBatch fills the adapter. After a move or a delete callback, the selected
 * notes are removed from the adapter and the set is emptied.
 */
package com.weldalin.mogu.mvp.view.notebook

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.vo.NotebookNoteVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.NotebookNoteBatchDelegate
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.presenter.notebook.NoteBatchContract
import com.weldalin.mogu.mvp.presenter.notebook.NoteBatchPresenter
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.tool.util.Views

/**
 * 笔记 - 批量编辑
 */
class NoteBatchActivity : BaseActivity<NoteBatchContract.View, NoteBatchContract.Presenter, Any>(), NoteBatchContract.View, NoteBatchAction,
    (View) -> Unit {
    companion object {
        /**
         * A folderId of 0 is also the default that onCreateActivity reads back when the extra is
         * absent.
         */
        fun start(context: Context, folderId: Long = 0) {
            val intent = Intent(context, NoteBatchActivity::class.java).putExtra("folderId", folderId)
            context.startActivity(intent)
        }
    }

    private lateinit var mFolderView: TextView
    private lateinit var mDeleteView: TextView
    private lateinit var mAllView: TextView
    private lateinit var mOkView: View
    private lateinit var mRV: RecyclerView

    private lateinit var mAdapter: FAdapter<NotebookNoteVo>

    private var mFolderId: Long = 0
    /**
     * Because this is a set, adding a note that is already selected has no effect, so selecting
     * all never counts a note twice.
     */
    private var mSelects: HashSet<NotebookNoteVo> = HashSet() // 标记被选中的item


    override fun initPresenter(): NoteBatchContract.Presenter {
        return NoteBatchPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The colour is set before super.onCreate, so it is already in place while the base
        // creation runs.
        statusBarColor = Color.TRANSPARENT
        super.onCreate(savedInstanceState)
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        mFolderId = intent.getLongExtra("folderId", 0)
        setContentView(R.layout.activity_note_batch)
    }

    override fun initView() {
        mOkView = findViewById(R.id.ok)
        mOkView.setOnClickListener(this)
        mAllView = findViewById(R.id.all)
        mAllView.setOnClickListener(this)
        mFolderView = findViewById(R.id.folder)
        mFolderView.setOnClickListener(this)
        mDeleteView = findViewById(R.id.delete)
        mDeleteView.setOnClickListener(this)
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        mAdapter = FAdapter()
        mAdapter.register(NotebookNoteVo::class.java, NotebookNoteBatchDelegate(this)) // 多条目
        mRV = findViewById(R.id.rv)
        mRV.layoutManager = GridLayoutManager(this, 2)
        mRV.adapter = mAdapter

        // The load is posted so it runs after the adapter and grid layout manager are attached.
        mRV.post {
            mPresenter.getNoteBatch(mFolderId)
        }
    }

    override fun invoke(v: View) {
        // Only the select-all button skips the fast-double-click guard; it then matches no branch
        // of the when below.
        if (v.id == R.id.all) clickAll()
        else if (Views.isFastDoubleClick(v)) return

        when (v.id) {
            R.id.folder -> clickMoveFolder()
            R.id.delete -> clickDelete()
            R.id.ok -> onBackPressed()
        }
    }

    private fun clickAll() {
        // The button's selected state means every note is already selected, so a tap clears
        // everything. For example, with 5 notes and 2 selected, the tap adds all 5, and the set
        // holds 5 notes.
        val payload = if (mAllView.isSelected) {
            mSelects.clear()
            "clearAll"
        } else {
            mSelects.addAll(mAdapter.get())
            "selectAll"
        }
        updateActionStatus()
        // The payload string is passed to every row so the delegate can redraw only the selection
        // state.
        mAdapter.notifyItemRangeChanged(0, mAdapter.size(), payload)
    }

    // 批量移动笔记
    private fun clickMoveFolder() {
        // Ids are copied in the set's iteration order. An empty selection cannot reach here,
        // because the folder button is disabled whenever the set is empty.
        val ls = LongArray(mSelects.size)
        var i = 0
        mSelects.forEach {
            ls[i++] = it.id
        }
        NoteMoveFolderDialog.newInstance(mFolderId, *ls)
            .setCallback { cleanSelectBooks() }
            .show(supportFragmentManager)
    }

    private fun clickDelete() {
        ConfirmDialog.newInstance("删除笔记", "笔记删除后，将无法找回，\n是否确认删除？")
                .setCallback(object : ConfirmDialog.Callback {
                    override fun onConfirm(s: String, z: Boolean) {
                        // Deletion goes to the presenter only when the dialog's flag is true. The
                        // whole current selection is passed.
                        if (z) mPresenter.delete(mFolderId, mSelects)
                    }
                }).show(supportFragmentManager)
    }

    override fun showBookBatch(places: List<NotebookNoteVo>) {
        mAdapter.setList(places)
        mAdapter.notifyDataSetChanged()

        updateActionStatus()
    }

    override fun cbDelete() {
        // The selected notes are removed from the list after the presenter reports a delete.
        cleanSelectBooks()
    }

    override fun isSelected(vo: NotebookNoteVo): Boolean {
        return mSelects.contains(vo)
    }

    override fun inSelect(vo: NotebookNoteVo) {
        mSelects.add(vo)

        updateActionStatus()
    }

    override fun unSelect(vo: NotebookNoteVo) {
        mSelects.remove(vo)
        updateActionStatus()
    }

    private fun updateActionStatus() {
        // An empty list hides select-all and returns early. Without this return, 0 selected out of
        // 0 notes would count as all selected.
        if (mAdapter.get().isEmpty()) {
            mAllView.visibility = View.GONE
            mFolderView.isEnabled = false
            mDeleteView.isEnabled = false
            return
        }

        if (mSelects.isEmpty()) {
            mFolderView.isEnabled = false
            mDeleteView.isEnabled = false
        } else {
            mFolderView.isEnabled = true
            mDeleteView.isEnabled = true
        }

        mAllView.visibility = View.VISIBLE
        val select = mSelects.size
        // In the earlier example, 5 selected out of 5 notes turns the button into "cancel all" in
        // the primary colour. At 4 out of 5 it reverts to "select all".
        if (select == mAdapter.get().size) {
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
     * 清除选中的笔记
     */
    private fun cleanSelectBooks() {
        mSelects.forEach {
            // Each note is removed with its own adapter notification before the set is cleared.
            mAdapter.removeNotifyAny(it)
        }
        mSelects.clear()
        updateActionStatus()
    }


    override fun name(): String = "笔记批量编辑"
}
