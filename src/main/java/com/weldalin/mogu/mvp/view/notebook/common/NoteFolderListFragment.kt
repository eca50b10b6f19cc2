/*
 * Shows the notes of one folder, picked by a folderId stored in the fragment arguments, in a
 * two-column grid. Loading runs as a chain: refreshData asks the presenter for the folder card,
 * showFolderCardVo stores it and requests the notes, and showBookshelfData fills the adapter and
 * sets the empty-text view. Rename and delete start from dialogs that call the presenter, and the
 * presenter's cbRenameFolder and cbDeleteFolder results go on to the host. The host must call
 * setCallback first, or these events are silently dropped.
 */
package com.weldalin.mogu.mvp.view.notebook.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.app.BaseFragment
import com.weldalin.mogu.data.vo.FolderCardVo
import com.weldalin.mogu.data.vo.NotebookNoteVo
import com.weldalin.mogu.data.vo.Vo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.NotebookNoteDelegate
import com.weldalin.mogu.mvp.model.cache.AppCacheHolder
import com.weldalin.mogu.mvp.presenter.notebook.common.NoteFolderListContract
import com.weldalin.mogu.mvp.presenter.notebook.common.NoteFolderListPresenter
import com.weldalin.mogu.mvp.view.dialog.BottomInputDialog
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.mvp.view.notebook.CreateNoteActivity
import com.weldalin.mogu.mvp.view.notebook.NotebookHomeAction
import com.weldalin.mogu.tool.util.Views

/**
 * 笔记便签列表
 */
class NoteFolderListFragment : BaseFragment<NoteFolderListContract.View, NoteFolderListContract.Presenter, Any>(), NoteFolderListContract.View, NotebookHomeAction {
    companion object {
        /**
         * Use this factory: folderId() reads the id from the arguments it sets.
         */
        fun newInstance(folderId: Long) : NoteFolderListFragment {
            val args = Bundle()
            args.putLong("folderId", folderId)
            return NoteFolderListFragment().apply {
                arguments = args
            }
        }
    }

    private lateinit var mLoadingView: TextView
    private lateinit var mRV: RecyclerView
    private lateinit var mAdapter: FAdapter<NotebookNoteVo>

    private var mFolderCardVo: FolderCardVo? = null
    private var mCallback: NoteFolderListCallback? = null

    override fun initPresenter() = NoteFolderListPresenter();

    fun setCallback(callback: NoteFolderListCallback) {
        mCallback = callback
    }

    /**
     * requireArguments throws if no arguments were set; a missing key yields 0.
     */
    private fun folderId()  = requireArguments().getLong("folderId")

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(com.weldalin.mogu.R.layout.fragment_notebook_list, container, false)
    }

    override fun initView(rootView: View) {
        val context = requireContext()
        val vg = rootView as ViewGroup

        // Relies on layout child order: child 0 must be the TextView and child 1 the RecyclerView,
        // or these casts fail.
        mLoadingView = vg.getChildAt(0) as TextView
        mLoadingView.text = "尚未创建笔记便签"

        mAdapter = FAdapter()
        mAdapter.register(NotebookNoteVo::class.java, NotebookNoteDelegate(this))

        mRV = vg.getChildAt(1) as RecyclerView
        mRV.layoutManager = GridLayoutManager(context, 2)
        mRV.adapter = mAdapter
    }

    override fun init(initData: Any?, e: Throwable?) {
        refreshData()
    }

    /**
     * The first showing is skipped because init has already loaded the data.
     */
    override fun onVisible(isFirstVisible: Boolean) {
        if(!isFirstVisible) {
            refreshData()
        }
    }

    private fun refreshData() {
        mPresenter.getFolderCardVo(folderId())
    }


    override fun showFolderCardVo(vo: FolderCardVo) {
        // Stored before anything else, because renameFolder does nothing until this is set.
        mFolderCardVo = vo
        mCallback?.onShowFolder(vo)
        // Notes are requested only after the folder card has arrived, so the card always comes
        // first.
        mPresenter.getNotebookData()
    }

    override fun showBookshelfData(vos: List<NotebookNoteVo>) {
        mAdapter.setListNotify(vos)
        // Passes whether the list is empty, so the empty-state text tracks the note count.
        Views.visibility(mLoadingView, vos.isEmpty())
    }

    override fun cbDeleteFolder() {
        mCallback?.onDeleteFolder()
    }

    override fun cbRenameFolder(name: String) {
        mCallback?.onRenameFolder(name)
    }

    fun isEmpty() = mAdapter.isEmpty()

    fun createNote() {
        CreateNoteActivity.create(requireContext(), folderId())
    }

    /**
     * Flips the cached ascending flag and reverses the list on screen, so [A, B, C] becomes [C, B,
     * A] without reloading.
     */
    fun reserveList() {
        AppCacheHolder.setNotebookFolderOrderByAsc(!AppCacheHolder.getNotebookFolderOrderByAsc())
        object  : FastTask<List<Vo>>() {
            override fun task(): List<Vo> {
                val list = mAdapter.getList()
                list.reverse()
                return list
            }
        }.runCalc(object : FastTask.Result<List<Vo>>() {
            override fun success(vos: List<Vo>) {
                mAdapter.setListNotify(vos)
            }
        })
    }

    fun renameFolder() {
        // Returns quietly if the folder card has not loaded yet.
        val vo = mFolderCardVo ?: return
        BottomInputDialog.show(childFragmentManager, "重命名文件夹", vo.name, "请在此输入文件夹名称", "文件夹名称", 10, object : BottomInputDialog.Callback {
            override fun onBottomInput(name: String?): Boolean {
                mPresenter.renameFolder(name!!)
                return true
            }
        });
    }

    fun deleteFolder() {
        ConfirmDialog.newInstance("删除文件夹", "文件夹删除后，内部笔记也将一并删除，\n无法找回，是否确认删除？").setCallback(object : ConfirmDialog.Callback {
            override fun onConfirm(tag: String, result: Boolean) {
                // Deletes only when the user confirms.
                if (result) {
                    mPresenter.deleteFolder()
                }
            }
        }).show(childFragmentManager)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter field outlives the view, so the old RecyclerView is unhooked from it.
        mRV.adapter = null
    }
}
