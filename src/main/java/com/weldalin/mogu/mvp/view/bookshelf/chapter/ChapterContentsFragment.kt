/*
 * Shows a book's chapters as a list of volume rows and chapter rows, with an empty-state panel
 * that offers to create the first chapter. The book id comes from the arguments bundle. The
 * chapter-click callback is either passed in by newInstance or found on the parent fragment or
 * host context in onAttach. Each time the fragment becomes visible it asks the presenter for the
 * contents, and showChapterContents applies the returned differ to the adapter. Row actions go
 * from the delegates to this fragment, then on to the presenter or the callback, and reserveList
 * reverses the displayed order in place.
 */
package com.weldalin.mogu.mvp.view.bookshelf.chapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.view.RecyclerFastScroller
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseFragment
import com.weldalin.mogu.data.doo.WriteContext
import com.weldalin.mogu.data.vo.ChapterContents
import com.weldalin.mogu.data.vo.ChapterContentsChapterVo
import com.weldalin.mogu.data.vo.ChapterContentsVolumeVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.ChapterContentsChapterDelegate
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.ChapterContentsVolumeDelegate
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.bookshelf.chapter.ChapterContentsContract
import com.weldalin.mogu.mvp.presenter.bookshelf.chapter.ChapterContentsPresenter
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteActivity
import com.weldalin.mogu.tool.util.SlideHelper
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.diff.ItemDiffer

/**
 * 作品章节目录
 */
class ChapterContentsFragment : BaseFragment<ChapterContentsContract.View, ChapterContentsContract.Presenter, Any>(),
        ChapterContentsContract.View, ChapterContentsAction, (View) -> Unit {
    
    companion object {
        
        /**
         * The book id goes into the arguments, so it survives recreation, but the action is only a
         * field; when the system rebuilds the fragment it is unset and onAttach has to look it up.
         */
        fun newInstance(action: ChapterHomeAction, bookId: Long): ChapterContentsFragment {
            val args = Bundle().apply { putLong("bookId", bookId) }
            return ChapterContentsFragment().also {
                it.arguments = args
                it.mAction = action
            }
        }
        
    }
    
    private lateinit var mAction: ChapterHomeAction
    private var mBookId = 0L
    private lateinit var mAdapter: FAdapter<ChapterContents>
    
    private lateinit var mRV: RecyclerView
    private lateinit var mFastScroller: RecyclerFastScroller
    private lateinit var mLoadingView: ViewGroup
    
    override fun initPresenter(): ChapterContentsContract.Presenter = ChapterContentsPresenter()
    
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // An action set by newInstance is kept; otherwise the parent fragment is tried before the
        // host context, and a host implementing neither makes attaching throw.
        if (!::mAction.isInitialized) {
            mAction = parentFragment as? ChapterHomeAction ?: context as? ChapterHomeAction
                    ?: throw IllegalAccessError("父级未实现ChapterAction接口")
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when the fragment has no arguments, and a bundle without the key
        // yields 0.
        mBookId = requireArguments().getLong("bookId")
    }
    
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_chapter_contents, container, false)
    
    override fun initView(rootView: View) {
        // The casts below depend on the layout's child order: the list at index 0, the fast
        // scroller at 1 and the empty-state panel at 2, whose first two children are text views;
        // reordering the layout breaks them with a ClassCastException.
        with(rootView as ViewGroup) {
            mLoadingView = getChildAt(2) as ViewGroup
            (mLoadingView.getChildAt(0) as TextView).text = "暂未创建章节"
            (mLoadingView.getChildAt(1) as TextView).also {
                it.isEnabled = true
                it.text = "新建章节"
                it.setOnClickListener { createChapter() }
            }
            
            mAdapter = FAdapter()
            // One SlideHelper instance is shared by both delegates, so volume rows and chapter
            // rows work through the same helper object.
            val helper = SlideHelper()
            // Items are routed to a delegate by their class, so every item type put into the list
            // needs a delegate registered here.
            mAdapter.register(ChapterContentsVolumeVo::class.java, ChapterContentsVolumeDelegate(this@ChapterContentsFragment, helper))
            mAdapter.register(ChapterContentsChapterVo::class.java, ChapterContentsChapterDelegate(this@ChapterContentsFragment, helper))
            
            mRV = getChildAt(0) as RecyclerView
            mRV.layoutManager = LinearLayoutManager(requireContext())
            mRV.adapter = mAdapter
            
            mFastScroller = getChildAt(1) as RecyclerFastScroller
            val drawable = Skins.drawable(R.drawable._icon_drag)
            mFastScroller.setDrawable(drawable, drawable)
            mFastScroller.attachRecyclerView(mRV)
        }
    }
    
    /**
     * isFirstVisible is ignored, so the contents are requested again every time the fragment
     * becomes visible.
     */
    override fun onVisible(isFirstVisible: Boolean) {
        refresh()
    }
    
    private fun refresh() {
        mPresenter.getChapterContents()
    }
    
    override fun invoke(v: View) {
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when (v.id) {
        
        }
    }
    
    override val bookId: Long get() {
        return mBookId
    }
    
    /**
     * adapterList reads whatever the adapter holds at call time, including an order changed by
     * reserveList.
     */
    override val adapterList get() = mAdapter.get()
    
    override fun showChapterContents(itemDiffer: ItemDiffer) {
        // The differ writes into the adapter first, so the emptiness check on the next line sees
        // the new list.
        itemDiffer.submitList(mAdapter)
        // 没数据时下面的显示可创建
        Views.visibility(mLoadingView, mAdapter.isEmpty())
    }
    
    private fun createChapter() {
        // Used by the empty-state button, so it opens the write screen with only the book id
        // rather than a chapter from the list.
        WriteActivity.start(requireContext(), WriteContext(mBookId), 1)
    }
    
    /**
     * 在卷内创建章节
     */
    override fun createChapterInVolume(item: ChapterContentsVolumeVo) {
        mPresenter.createChapterInVolume(item)
    }
    
    /**
     * 在该章节上方创建章节
     */
    override fun createChapterFront(item: ChapterContentsChapterVo) {
        mPresenter.createChapterFront(item)
    }
    
    /**
     * 在该章节下方创建章节
     */
    override fun createChapterBehind(item: ChapterContentsChapterVo) {
        mPresenter.createChapterBehind(item)
    }
    
    /**
     * 移除章节到垃圾箱
     */
    override fun trashChapter(item: ChapterContentsChapterVo) {
        mPresenter.trashChapter(item)
    }
    
    /**
     * 点击章节 -> 打开章节
     */
    override fun onClickChapter(item: ChapterContentsChapterVo) {
        // Opening a chapter is left to the host through mAction instead of going through the
        // presenter.
        mAction.onClickChapter(item)
    }
    
    /**
     * Supplies the child fragment manager, so anything shown through it is tied to this fragment's
     * lifecycle.
     */
    override fun fragmentManager() = childFragmentManager
    
    fun reserveList() {
        // Walks the adapter from last to first, keeps only volume rows and re-adds each expanded
        // volume's chapters from its reversed childs. Example: A=[a1,a2] expanded and B=[b1]
        // collapsed, shown as A,a1,a2,B, becomes B,A,a2,a1. Because childs is reversed in place on
        // each volume, a second call restores both the screen order and the volumes.
        object : FastTask<List<ChapterContents>>() {
            override fun task(): List<ChapterContents> {
                val newList = ArrayList<ChapterContents>()
                for (i in mAdapter.size() - 1 downTo 0) {
                    val item = mAdapter.get()[i]
                    if (item is ChapterContentsVolumeVo) {
                        item.let { it.childs = it.childs.reversed(); newList.add(it); if (it.isExpand) newList.addAll(it.childs) }
                    }
                }
                return newList
            }
            
        }.runCalc(object : FastTask.Result<List<ChapterContents>>() {
            override fun success(vos: List<ChapterContents>) {
                // The list is replaced wholesale and every row is redrawn with
                // notifyDataSetChanged rather than going through an ItemDiffer.
                mAdapter.setList(vos)
                mAdapter.notifyDataSetChanged()
            }
        })
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is a fragment field that outlives the view, so it is detached here to drop
        // the RecyclerView's link to it.
        mRV.adapter = null
    }
}
