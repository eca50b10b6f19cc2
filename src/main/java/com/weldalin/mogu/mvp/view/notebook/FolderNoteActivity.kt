/*
 * Hosts a NoteFolderListFragment for the folder id taken from the launching intent, and routes the
 * toolbar's back, more and create clicks. onCreateActivity returns without setting the layout when
 * finishWhenEmpty reports the id. The more button opens a bottom menu whose sort entry depends on
 * the cached ascending flag. Sort, rename and delete go to the fragment, and batch edit opens
 * NoteBatchActivity. The fragment reports back through NoteFolderListCallback: shown folder data
 * sets the title, and deletion closes the screen.
 */
package com.weldalin.mogu.mvp.view.notebook

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.vo.FolderCardVo
import com.weldalin.mogu.mvp.model.cache.AppCacheHolder
import com.weldalin.mogu.mvp.presenter.notebook.FolderNoteContract
import com.weldalin.mogu.mvp.presenter.notebook.FolderNotePresenter
import com.weldalin.mogu.mvp.view.dialog.BottomMenuDialog
import com.weldalin.mogu.mvp.view.notebook.common.NoteFolderListCallback
import com.weldalin.mogu.mvp.view.notebook.common.NoteFolderListFragment
import com.weldalin.mogu.tool.util.Views

/**
 * 笔记夹集合
 */
class FolderNoteActivity : BaseActivity<FolderNoteContract.View, FolderNoteContract.Presenter, Any>(), FolderNoteContract.View,
    (View) -> Unit, NoteFolderListCallback {

    private lateinit var mTitleView: TextView
    /**
     * Holds 0 until it is read from the "folderId" extra, and 0 is also the fallback when that
     * extra is missing.
     */
    private var mFolderId = 0L
    /**
     * Last folder the fragment reported; it is null until onShowFolder runs, and onRenameFolder
     * relies on that.
     */
    private var mFolderCardVo: FolderCardVo? = null
    private lateinit var mNoteFolderListFragment: NoteFolderListFragment

    override fun name(): String = "文件夹笔记"

    override fun initPresenter() = FolderNotePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is assigned before super.onCreate, so it is already set when the base class setup
        // runs.
        statusBarColor = Color.TRANSPARENT
        super.onCreate(savedInstanceState)
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        mFolderId = intent.getLongExtra("folderId", 0L)
        // If finishWhenEmpty returns true for this id, the layout is never set.
        if (finishWhenEmpty(mFolderId)) return
        setContentView(R.layout.activity_folder_note)
    }

    override fun initView() {
        // Each listener forwards to invoke, the single click router that applies the double-click
        // guard.
        findViewById<View>(R.id.back).setOnClickListener { view -> invoke(view) }
        findViewById<View>(R.id.more).setOnClickListener { view -> invoke(view) }
        findViewById<View>(R.id.create).setOnClickListener { view -> invoke(view) }
        mTitleView = findViewById(R.id.title)

        // The callback is registered before the commit, so the fragment's folder and delete events
        // reach this activity.
        mNoteFolderListFragment = NoteFolderListFragment.newInstance(mFolderId)
        mNoteFolderListFragment.setCallback(this)
        fragmentManager().beginTransaction()
            .replace(R.id.fragment, mNoteFolderListFragment)
            .commit()
    }

    override fun invoke(v: View) {
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.more -> clickMore() // 更多
            R.id.create -> mNoteFolderListFragment.createNote()
        }
    }

    private fun clickMore() {
        // A true flag picks the blue icon with the first label, and false picks the plain icon
        // with the second.
        val asc = AppCacheHolder.getNotebookFolderOrderByAsc()

        val sortCheck: Int
        val sortLabel: String
        if (asc) {
            sortCheck = R.drawable._icon_chapter_range_blue
            sortLabel = "时间倒序"
        } else {
            sortCheck = R.drawable._icon_chapter_range
            sortLabel = "时间正序"
        }
        val items = arrayOf(
            BottomMenuDialog.MenuItem(R.id.sort, sortCheck, sortLabel),
            BottomMenuDialog.MenuItem(R.id.batch, R.drawable._icon_batch_edit, "批量编辑"),
            BottomMenuDialog.MenuItem(R.id.rename, R.drawable._icon_group_rename, "重命名"),
            BottomMenuDialog.MenuItem(R.id.delete, R.drawable._icon_trash, "删除文件夹"),
        )
        BottomMenuDialog.show(fragmentManager(), items, { view ->
            when(view.id) {
                // The sort, rename and delete actions are left to the fragment, which reports
                // results back through the callback methods below.
                R.id.sort -> mNoteFolderListFragment.reserveList()
                R.id.batch -> clickBatchView()
                R.id.rename -> mNoteFolderListFragment.renameFolder()
                R.id.delete -> mNoteFolderListFragment.deleteFolder()
            }
        })
    }

    /**
     * 批量编辑
     */
    private fun clickBatchView() {
        // Batch editing opens only when the fragment holds notes; otherwise a message is shown
        // instead.
        if (mNoteFolderListFragment.isEmpty()) {
            showSuccess("尚未创建笔记便签")
        } else {
            NoteBatchActivity.start(this, mFolderId)
        }
    }

    override fun onShowFolder(vo: FolderCardVo) {
        mFolderCardVo = vo
        mTitleView.text = vo.name
    }

    override fun onDeleteFolder() {
        // A deleted folder closes this screen through the normal back path.
        onBackPressed()
    }

    /**
     * Redraws the title from the stored folder object, and does nothing if no folder has been
     * shown yet.
     */
    override fun onRenameFolder(name: String) {
        mFolderCardVo?.let { vo ->
            onShowFolder(vo)
        }
    }

    companion object {
        /**
         * Puts the id under the "folderId" key that onCreateActivity reads.
         */
        fun start(context: Context, folderId: Long) {
            context.startActivity(Intent(context, FolderNoteActivity::class.java).putExtra("folderId", folderId))
        }
    }

}
