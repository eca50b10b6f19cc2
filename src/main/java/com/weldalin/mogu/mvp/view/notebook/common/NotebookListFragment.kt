/*
 * Shows the notebook home as a two-column grid in which a folder-list row spans the full width and
 * each note fills one column. The presenter loads data when asked by refreshData and hands back an
 * ItemDiffer through showNotebookData, which submits it to the adapter and shows the empty label
 * if nothing is left. Scrolling is turned into a 0 to 1 fraction over the first 60dp and passed to
 * an outside listener, together with scroll-state changes. reserveList flips the cached sort order
 * and reverses the shown items on a background task. initView must run before any method that
 * touches the adapter or views, and onDestroyView releases them again.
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
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseFragment
import com.weldalin.mogu.data.vo.NotebookFolderListVo
import com.weldalin.mogu.data.vo.NotebookFolderVo
import com.weldalin.mogu.data.vo.NotebookNoteVo
import com.weldalin.mogu.data.vo.Vo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.NotebookFolderListDelegate
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.NotebookNoteDelegate
import com.weldalin.mogu.mvp.model.cache.AppCacheHolder
import com.weldalin.mogu.mvp.presenter.notebook.common.NotebookListContract
import com.weldalin.mogu.mvp.presenter.notebook.common.NotebookListPresenter
import com.weldalin.mogu.mvp.view.dialog.BottomInputDialog
import com.weldalin.mogu.mvp.view.notebook.CreateNoteActivity
import com.weldalin.mogu.mvp.view.notebook.NotebookHomeAction
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.diff.ItemDiffer

class NotebookListFragment : BaseFragment<NotebookListContract.View, NotebookListContract.Presenter, Any>(), NotebookListContract.View, NotebookHomeAction {
    
    companion object {
        fun newInstance(): NotebookListFragment {
            return NotebookListFragment()
        }
    }
    
    /**
     * The lateinit views and adapter are assigned only in initView, so refreshData, isEmpty and
     * reserveList must not run before it.
     */
    private lateinit var mRV: RecyclerView
    private lateinit var mLoadingView: TextView
    private lateinit var mAdapter: FAdapter<Vo>
    
    /**
     * Receives the scroll fraction computed in updateScrollY, clamped to at most 1.
     */
    private var mListScrollListener: ((Float) -> Unit)? = null
    private var mListScrollStateListener: ((Int) -> Unit)? = null
    /**
     * Stays null until setCallback is called, and folder clicks are silently dropped until then.
     */
    private var mCallback: NotebookListCallback? = null
    
    override fun initPresenter(): NotebookListContract.Presenter {
        return NotebookListPresenter()
    }
    
    fun setCallback(callback: NotebookListCallback) {
        mCallback = callback
    }
    
    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_notebook_list, container, false)
    }
    
    override fun initView(rootView: View) {
        val context = requireContext()
        val group = rootView as ViewGroup
        // The layout must have a TextView as child 0 and a RecyclerView as child 1, or these casts
        // throw.
        mLoadingView = group.getChildAt(0) as TextView
        mLoadingView.setText("尚未创建笔记便签")
        
        mAdapter = FAdapter<Vo>()
        // The wrapper reads mCallback at click time, so a callback set after initView still
        // receives the clicks.
        mAdapter.register(NotebookFolderListVo::class.java, NotebookFolderListDelegate(object : NotebookListCallback {
            override fun onClickFolder(vo: NotebookFolderVo) {
                mCallback?.onClickFolder(vo)
            }
        }))
        mAdapter.register(NotebookNoteVo::class.java, NotebookNoteDelegate(this@NotebookListFragment))
        
        //==== RV ====
        val glm = GridLayoutManager(context, 2)
        // A note takes 1 of the 2 spans and any other item takes both. For example, a list of
        // [folder row, n1, n2, n3] lays out as the folder row alone, then n1 beside n2, then n3.
        glm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (mAdapter.get(position) is NotebookNoteVo) 1 else glm.spanCount
            }
        }
        //==== setting
        mRV = group.getChildAt(1) as RecyclerView
        mRV.layoutManager = glm
        mRV.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // This is the running sum of dy since the listener was added, measured in pixels.
            var scrollY = 0
            val padding = SizeKit.dp2px(60f)
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrollY += dy
                updateScrollY()
            }

            private fun updateScrollY() {
                // With padding at 180px (60dp at density 3), a scrollY of 90 gives 0.5 and a
                // scrollY of 400 is clamped to 1.
                val pos = (scrollY.toFloat() / padding).coerceAtMost(1f)
                mListScrollListener?.invoke(pos)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                mListScrollStateListener?.invoke(newState)
            }
        })
        mRV.adapter = mAdapter
        // Posting defers the first load until the queued view work has run, after the adapter is
        // attached.
        mRV.post { refreshData() }
    }
    
    /**
     * The first visibility is skipped because initView has already posted the initial load.
     */
    override fun onVisible(isFirstVisible: Boolean) {
        if (!isFirstVisible) {
            refreshData()
        }
    }
    
    fun setListScrollListener(listener: (Float) -> Unit) {
        mListScrollListener = listener
    }
    
    fun setListScrollStateListener(listener: (Int) -> Unit) {
        mListScrollStateListener = listener
    }
    
    fun refreshData() {
        mPresenter.getNotebookData()
    }
    
    fun isEmpty(): Boolean {
        return mAdapter.isEmpty()
    }
    
    fun createFolder() {
        BottomInputDialog.show(
            fragmentManager(), "新建文件夹", "",
            "请在此输入文件夹名称", "文件夹名称", 10, object : BottomInputDialog.Callback {
                override fun onBottomInput(content: String): Boolean {
                    // The typed name goes straight to the presenter, and the list updates only
                    // when the presenter reports back.
                    mPresenter.createFolder(content)
                    return true
                }
            }
        )
    }
    
    fun createNote() {
        CreateNoteActivity.create(requireContext(), 0L)
    }
    
    fun reserveList() {
        // The stored ascending flag is flipped before the visible list is reordered, so the two
        // stay in step.
        AppCacheHolder.setNotebookHomeOrderByAsc(!AppCacheHolder.getNotebookHomeOrderByAsc())
        object : FastTask<List<Vo>>() {
            override fun task(): List<Vo> {
                // A leading folder row stays first while its inner folders are reversed, then the
                // notes are reversed. For example, [F(a,b), n1, n2] becomes [F(b,a), n2, n1].
                val adapterList = mAdapter.getList()
                val newList = ArrayList<Vo>(adapterList.size)
                if (!adapterList.isEmpty()) {
                    // 笔记本-倒叙
                    if (adapterList[0] is NotebookFolderListVo) {
                        val vo = adapterList.removeAt(0) as NotebookFolderListVo
                        (vo.list as MutableList).reverse()
                        newList.add(vo)
                    }
                    // 笔记便签-倒叙
                    adapterList.reverse()
                    newList.addAll(adapterList)
                }
                return newList
            }
        }.runCalc(object : FastTask.Result<List<Vo>>() {
            override fun success(t: List<Vo>) {
                // The whole list is replaced here rather than diffed.
                mAdapter.setListNotify(t)// 倒序重置时使用
            }
        })
    }
    
    //=== View =========================================================================================
    override fun getAdapterList(): List<Vo> {
        // Exposes the current items through the view contract, so the presenter can compute its
        // diff against them.
        return mAdapter.get()
    }
    
    override fun showNotebookData(itemDiffer: ItemDiffer) {
        // The empty label is updated only when submitList returns true, and it is visible exactly
        // when the adapter holds no items.
        if (itemDiffer.submitList(mAdapter)) {
            Views.visibility(mLoadingView, mAdapter.isEmpty())
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter and clearing the lambdas stops them from holding on to the
        // destroyed view hierarchy.
        mRV.adapter = null
        mListScrollListener = null
        mListScrollStateListener = null
    }
}
