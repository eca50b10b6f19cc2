/*
 * Shows a book's chapter list as two tabs, contents and trash, each backed by a child fragment
 * that is added the first time its tab opens and then only hidden or shown. The action comes from
 * newInstance or, after the system recreates the fragment, from the parent fragment or host in
 * onAttach. onCreate re-finds any restored children, initView binds the header views and routes
 * their clicks to invoke, and the first onVisible opens the contents tab. The sort toggle reads
 * and writes a separate cached flag for each tab, and the more menu works only on the contents
 * tab.
 */
package com.weldalin.mogu.mvp.view.bookshelf.chapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView
import android.widget.TextView
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseFragment
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.mvp.model.cache.AppCacheHolder
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.dialog.BottomMenuDialog
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views

/**
 * 章节列表(目录 或 回收站)
 *
 * - 排序：目录和回收站的排序独立保存。
 */
class ChapterListFragment : BaseFragment<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(), (View) -> Unit {

    private var mBookId : Long = 0

    private lateinit var mContentsView: TextView
    private lateinit var mTrashView: TextView
    private lateinit var mIndicateView: View
    private lateinit var mSortView: ImageView
    private lateinit var mMoreView: ImageView

    private var mChapterContentsFragment: ChapterContentsFragment? = null
    private var mChapterTrashFragment: ChapterTrashFragment? = null

    /**
     * Set by newInstance, but a fragment rebuilt by the system skips newInstance, so onAttach must
     * fill it in.
     */
    private lateinit var mAction: ChapterHomeAction

    companion object {
        fun newInstance(action: ChapterHomeAction, bookId: Long) = ChapterListFragment().also {
            it.arguments = Bundle().also { bundle -> bundle.putLong("bookId", bookId) }
            it.mAction = action
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!this::mAction.isInitialized) {
            // Uses the parent fragment first and falls back to the host context; if neither
            // implements ChapterHomeAction, attaching throws.
            mAction = (if (parentFragment is ChapterHomeAction) parentFragment else context) as? ChapterHomeAction
                ?: throw IllegalAccessError("父级未实现ChapterAction接口")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was built without newInstance's bundle.
        mBookId = requireArguments().getLong("bookId")
        // Child fragments restored by the system are picked up again, so they are not added twice.
        childFragmentManager.fragments.forEach {
            when (it) {
                is ChapterContentsFragment -> mChapterContentsFragment = it
                is ChapterTrashFragment -> mChapterTrashFragment = it
            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_chapter_list, container, false)
    }

    /**
     * Views are found by child index 0 to 4, so the layout's child order must match these casts.
     * Clicks go to invoke because this fragment is itself a (View) -> Unit.
     */
    override fun initView(rootView: View) {
        val container = rootView as ViewGroup

        mContentsView = container.getChildAt(0) as TextView
        mContentsView.setOnClickListener(this)

        mTrashView = container.getChildAt(1) as TextView
        mTrashView.setOnClickListener(this)

        mIndicateView = container.getChildAt(2) as View
        mSortView = container.getChildAt(3) as ImageView
        mSortView.setOnClickListener(this)
        mMoreView = container.getChildAt(4) as ImageView
        mMoreView.setOnClickListener(this)
    }

    override fun onVisible(isFirstVisible: Boolean) {
        // Later visibility changes keep whichever tab is already open.
        if (isFirstVisible) {
            showChapterContents()
        }
    }

    override operator fun invoke(v: View) {
        if (Views.isFastDoubleClick(v)) {
            // 防双击
            return
        }
        when (v.id) {
            R.id.contents -> showChapterContents()
            R.id.trash -> showChapterTrash()
            R.id.sort -> clickSortView()
            R.id.more -> clickMoreView()

        }
    }

    private fun clickSortView() {
        // The flag's meaning depends on the tab: selected means descending for contents and
        // ascending for trash. Example: on contents with sort unselected, one click saves
        // descending as true and reverses the list. If neither tab is selected, the icon flips but
        // nothing is saved.
        mSortView.isSelected = !mSortView.isSelected
        when (true) {
            mContentsView.isSelected -> {
                AppCacheHolder.setChapterContentsOrderByDesc(mSortView.isSelected)
                mChapterContentsFragment?.reserveList()
            }
            mTrashView.isSelected -> {
                AppCacheHolder.setChapterTrashOrderByAsc(mSortView.isSelected)
                mChapterTrashFragment?.reserveList()
            }
            else -> {}
        }
    }

    private fun clickMoreView() {
        // The menu's sort entry opens the full sorting screen instead of toggling order; its
        // R.id.sort id is only matched inside this callback.
        BottomMenuDialog.show(parentFragmentManager, arrayOf(
            BottomMenuDialog.MenuItem(R.id.sort, R.drawable._icon_chapter_range, "章节排序"),
            BottomMenuDialog.MenuItem(R.id.volume, R.drawable._icon_volume_create_new, "新建卷"),
            BottomMenuDialog.MenuItem(R.id.manage, R.drawable._icon_volume_edit, "卷管理")
        ), { view -> when (view.id) {
            R.id.sort -> ChapterSortActivity.start(requireContext(), mBookId)
            R.id.volume -> CreateVolumeDialog.newInstance(mBookId, -1L, false).show(parentFragmentManager)
            R.id.manage -> VolumeManageActivity.start(requireContext(), mBookId)
        }})
    }

    private fun showChapterContents() {
        // Returns early when this tab is already open, so repeated clicks start no transaction.
        if (mContentsView.isSelected) return
        mContentsView.isSelected = true
        mContentsView.setTextSize(17f)
        mContentsView.setTextColor(Skins.title)

        mTrashView.isSelected = false
        mTrashView.setTextSize(14f)
        mTrashView.setTextColor(Skins.color(R.color._inactiveText))

        // 滑块
        (mIndicateView.layoutParams as MarginLayoutParams).leftMargin = SizeKit.dp2px(42f)
        mIndicateView.requestLayout()

        // 顺序
        mSortView.isSelected = AppCacheHolder.getChapterContentsOrderByDesc()
        // 更多
        mMoreView.isEnabled = true
        mMoreView.setImageResource(R.drawable._icon_more)

        // 显示页面
        childFragmentManager.beginTransaction().apply {
            // 先隐藏正在显示的
            mChapterTrashFragment?.let { it1 -> hide(it1) }
            // 显示下一个
            when (mChapterContentsFragment) {
                // The child is created once and cached, so its state survives tab switches.
                // commitAllowingStateLoss still commits after state has been saved, but the change
                // may then be lost on restore.
                null ->  add(R.id.fragment, ChapterContentsFragment.newInstance(mAction, mBookId).also { mChapterContentsFragment = it })
                else -> show(mChapterContentsFragment!!)
            }
        }.commitAllowingStateLoss()

    }

    private fun showChapterTrash() {
        if (mTrashView.isSelected) return
        mTrashView.isSelected = true
        mTrashView.setTextSize(17f)
        mTrashView.setTextColor(Skins.title)

        mContentsView.isSelected = false
        mContentsView.setTextSize(14f)
        mContentsView.setTextColor(Skins.color(R.color._inactiveText))

        // 滑块
        (mIndicateView.layoutParams as MarginLayoutParams).leftMargin = SizeKit.dp2px(155f)
        mIndicateView.requestLayout()

        // 顺序
        mSortView.isSelected = AppCacheHolder.getChapterTrashOrderByAsc()
        // 更多
        mMoreView.isEnabled = false
        mMoreView.setImageResource(R.drawable._icon_more_unable)

        // 显示页面
        childFragmentManager.beginTransaction().apply {
            // 先隐藏正在显示的
            mChapterContentsFragment?.let { it1 -> hide(it1) }
            // 显示下一个
            when (mChapterTrashFragment) {
                // Unlike the contents child, the trash child gets only the book id and no action.
                null ->  add(R.id.fragment, ChapterTrashFragment.newInstance(mBookId).also { mChapterTrashFragment= it })
                else -> show(mChapterTrashFragment!!)
            }
        }.commitAllowingStateLoss()

    }

}
