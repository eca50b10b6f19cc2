/*
 * Shows the notebook home screen: a blank placeholder view is returned first, then the real layout
 * is inflated asynchronously into it and wired up in the inflate callback. That callback assigns
 * the lateinit views and the embedded NotebookListFragment, which holds the notes and folders.
 * Clicks, sorting, batch editing and creation all delegate to that fragment. The fragment itself
 * is the click listener through invoke, which dispatches by view id. Ads load only after the child
 * fragment is committed, because the floating-image ad is placed over it.
 */
package com.weldalin.mogu.mvp.view.notebook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sellarel.fdroid.utils.AsyncLayoutInflaterPlus
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseFragment
import com.weldalin.mogu.data.doo.AdConfig
import com.weldalin.mogu.data.vo.NotebookFolderVo
import com.weldalin.mogu.mvp.model.cache.AppCacheHolder
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.notebook.NotebookHomeContract
import com.weldalin.mogu.mvp.presenter.notebook.NotebookHomePresenter
import com.weldalin.mogu.mvp.view.dialog.AdWindowDialog
import com.weldalin.mogu.mvp.view.dialog.BottomMenuDialog
import com.weldalin.mogu.mvp.view.notebook.common.NotebookListCallback
import com.weldalin.mogu.mvp.view.notebook.common.NotebookListFragment
import com.weldalin.mogu.tool.util.AdHelper
import com.weldalin.mogu.tool.util.AsyncInflater
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views

import skin.support.widget.SkinCompatSupportable

/**
 * 笔记首页
 */
class NotebookHomeFragment : BaseFragment<NotebookHomeContract.View, NotebookHomeContract.Presenter, Any>()
        , NotebookHomeContract.View, NotebookHomeAction, SkinCompatSupportable, (View) -> Unit {
    companion object {
        fun newInstance(): NotebookHomeFragment = NotebookHomeFragment()
    }
    
    private lateinit var mTitleView: TextView
    private lateinit var mNotebookListFragment: NotebookListFragment
    private lateinit var mCreateView: View
    
    override fun initPresenter(): NotebookHomeContract.Presenter = NotebookHomePresenter()
    
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.view_blank2, container, false)
    }
    
    override fun initView(rootView: View) {
        AsyncInflater.get().inflate(requireContext(), R.layout.fragment_notebook_home, rootView as ViewGroup, true,object : AsyncLayoutInflaterPlus.OnInflateFinishedListener {
            override fun onInflateFinished(view: View, resid: Int, parent: ViewGroup) {
                // This is captured once here, so later folder clicks reuse this context.
                val context = requireContext()
                val bgView: View = view.findViewById(R.id.bg)
                // The background grows by the status bar height so it extends behind the status
                // bar.
                bgView.layoutParams.height += SizeKit.getStatusBarHeight()
                mTitleView = view.findViewById(R.id.title)
    
                val moreView = view.findViewById<View>(R.id.more)
                moreView.setOnClickListener(this@NotebookHomeFragment)
                val searchView = view.findViewById<View>(R.id.search)
                searchView.setOnClickListener(this@NotebookHomeFragment)
                mCreateView = view.findViewById(R.id.create)
                mCreateView.setOnClickListener(this@NotebookHomeFragment)
                Views.fitsSystemWindows(mTitleView, moreView, searchView, view.findViewById<View>(R.id.fragment))
    
                mNotebookListFragment = NotebookListFragment.newInstance()
                // The value passed by the list is used directly as the header background's alpha,
                // fading it as the list scrolls.
                mNotebookListFragment.setListScrollListener {
                    bgView.alpha = it
                }
                mNotebookListFragment.setCallback(object : NotebookListCallback {
                    override fun onClickFolder(vo: NotebookFolderVo) {
                        FolderNoteActivity.start(context, vo.id)
                    }
                })
                // Runs only after mCreateView is assigned above, since applySkin dereferences it.
                applySkin()
                // commitAllowingStateLoss lets the commit go through even if the callback arrives
                // after the state was saved, at the cost of the transaction possibly not being
                // restored.
                childFragmentManager.beginTransaction().replace(R.id.fragment, mNotebookListFragment).commitAllowingStateLoss()
                view.post { loadAdConfig() }
            }
        })
    }
    
    override fun invoke(v: View) {
        // Repeated rapid taps on the same view are ignored.
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.more -> clickMoreView()
            R.id.search -> clickSearchView()
            R.id.create -> clickCreateView()
        }
    }
    
    private fun clickMoreView() {
        val image: Int
        val title: String
        // The menu offers the opposite of the current order: when ascending is stored, it shows
        // the blue icon with "时间倒序"; otherwise it shows "时间正序".
        if (AppCacheHolder.getNotebookHomeOrderByAsc()) {
            image = R.drawable._icon_chapter_range_blue
            title = "时间倒序"
        } else {
            image = R.drawable._icon_chapter_range
            title = "时间正序"
        }
        // R.id.create is also the create button's id, but menu selections arrive in this lambda,
        // not through invoke, so the two don't collide.
        BottomMenuDialog.show(childFragmentManager, arrayOf(
                BottomMenuDialog.MenuItem(R.id.sort, image, title),
                BottomMenuDialog.MenuItem(R.id.batch, R.drawable._icon_batch_edit, "批量编辑"),
                BottomMenuDialog.MenuItem(R.id.create, R.drawable._icon_create_new_group, "新建文件夹")
        )) {
            when (it.id) {
                R.id.sort -> reserveList()
                R.id.batch -> clickBatchView()
                R.id.create -> clickCreateFolder()
            }
        }
    }
    
    private fun clickBatchView() {
        // With no notes, a message is shown instead of opening an empty batch editor.
        if (mNotebookListFragment.isEmpty()) {
            showSuccess("尚未创建笔记便签")
        } else {
            NoteBatchActivity.start(requireContext())
        }
    }
    
    private fun clickCreateFolder() {
        mNotebookListFragment.createFolder()
    }
    
    private fun reserveList() {
        mNotebookListFragment.reserveList()
    }
    
    private fun clickSearchView() {
        NoteSearchActivity.start(requireContext())
    }
    
    private fun clickCreateView() {
        mNotebookListFragment.createNote()
    }
    
    fun loadAdConfig() {
        // These are two separate ad requests for the same key. One result is shown as a dialog,
        // the other as a floating image over the list fragment.
        AdConfig.getAd(4, "app_notebook") {
            AdWindowDialog.show(childFragmentManager, it)
        }
    
        AdConfig.getAd(2, "app_notebook") {
            AdHelper().showNotebookFloatImage(rootView, mNotebookListFragment, it)
        }
    }
    
    override fun applySkin() {
        // The background is rebuilt from the current Skins.primary, so calling this again after a
        // skin change recolors the create button.
        mCreateView.background = DrawableKit.bg(SizeKit.dp2px(50f), Skins.primary)
    }
}
