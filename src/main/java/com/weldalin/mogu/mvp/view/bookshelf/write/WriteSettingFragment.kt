/*
 * Shows a book's setting categories and their items as rows in one RecyclerView, and hands data
 * loading and deletions to a presenter. The host activity must implement WriteAction, which
 * supplies the write context and a status text view. Each time the fragment becomes visible it
 * asks the presenter for contents. The presenter answers through showSettingContents with an
 * ItemDiffer that updates the adapter, and the empty-state view and setting total are then
 * refreshed. The row delegates call back into this fragment to delete or release rows, which leads
 * to dialogs or presenter calls.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseFragment
import com.weldalin.mogu.data.doo.WriteContext
import com.weldalin.mogu.data.vo.SettingContents
import com.weldalin.mogu.data.vo.SettingContentsCategoryVo
import com.weldalin.mogu.data.vo.SettingContentsItemVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.WriteSettingCategoryDelegate
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.WriteSettingItemDelegate
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.bookshelf.write.WriteSettingContract
import com.weldalin.mogu.mvp.presenter.bookshelf.write.WriteSettingPresenter
import com.weldalin.mogu.mvp.view.bookshelf.setting.CreateSettingCategoryDialog
import com.weldalin.mogu.mvp.view.bookshelf.setting.SettingCategoryReleaseDialog
import com.weldalin.mogu.mvp.view.bookshelf.setting.SettingCategorySortActivity
import com.weldalin.mogu.mvp.view.bookshelf.setting.SettingItemSortActivity
import com.weldalin.mogu.mvp.view.dialog.BottomMenuDialog
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.mvp.view.dialog.PromptDialog
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.diff.ItemDiffer

class WriteSettingFragment : BaseFragment<WriteSettingContract.View,WriteSettingContract.Presenter, Any>(), WriteSettingContract.View, WriteSettingAction, WriteActivity.WriteBodyAction {
    private lateinit var mLoadingView: ViewGroup
    private lateinit var mAction: WriteAction
    private lateinit var mAdapter: FAdapter<SettingContents>
    private lateinit var mRV: RecyclerView

    companion object {
        fun newInstance() = WriteSettingFragment()
    }

    override fun initPresenter(): WriteSettingContract.Presenter = WriteSettingPresenter()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host doesn't implement WriteAction. onAttach runs
        // before initView and onVisible, so mAction is set before they read it.
        mAction = context as WriteAction
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_write_setting, container, false)
    }

    override fun initView(rootView: View) {
        Views.fitsSystemWindowPadding(rootView)
        // The layout is read by position: child 0 must be the RecyclerView and child 1 the
        // empty-state group, whose TextView children 0 and 1 are the message and the create
        // button.
        val parent = rootView as ViewGroup
        // loading view
        mLoadingView = parent.getChildAt(1) as ViewGroup
        (mLoadingView.getChildAt(0) as TextView).setText("暂未创建设定分类")
        (mLoadingView.getChildAt(1) as TextView).apply {
            // Enabling the second text view lets it act as the create-category button while the
            // list is empty.
            isEnabled = true
            text = "新建设定分类"
            setOnClickListener { createSettingCategory() }
        }
        mAdapter = FAdapter<SettingContents>().apply {
            // Rows are dispatched to a delegate by their class. Both delegates get this fragment
            // as the WriteSettingAction that receives their row actions.
            register(SettingContentsCategoryVo::class.java, WriteSettingCategoryDelegate(this@WriteSettingFragment))
            register(SettingContentsItemVo::class.java, WriteSettingItemDelegate(this@WriteSettingFragment))
        }
        mRV = parent.getChildAt(0) as RecyclerView
        mRV.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mAdapter
        }
    }

    override fun onVisible(isFirstVisible: Boolean) {
        // On the first showing the adapter is still empty, so the count is not drawn yet. On later
        // showings the total is redrawn from the rows already held before the presenter reloads.
        if (!isFirstVisible) updateCountView()
        mPresenter.getSettingContents()
    }

    /** 更新设定总数 */
    private fun updateCountView() {
        var count = 0
        // Only the children of category rows are counted. For example, two categories with 3 and 2
        // children give 5, whatever item rows are also in the list.
        mAdapter.get().forEach { if (it is SettingContentsCategoryVo) count += it.child.size }
        mAction.saveStatusView.text = "${count}篇设定"
    }

    override val writeContext: WriteContext get() = mAction.writeContext

    override val adapterList get() = mAdapter.get()

    override fun showSettingContents(itemDiffer: ItemDiffer) {
        // The empty view and count are touched only when submitList returns true. Otherwise both
        // keep their previous state.
        if (itemDiffer.submitList(mAdapter)) {
            // Whether the adapter is empty is passed to Views.visibility for the empty-state
            // group.
            Views.visibility(mLoadingView, mAdapter.isEmpty())
            updateCountView()
        }
    }

    override fun onClickMore() {
        BottomMenuDialog.show(childFragmentManager, arrayOf(
            BottomMenuDialog.MenuItem(R.id.create, R.drawable._icon_setting_type_create_new, "新建分类"),
            BottomMenuDialog.MenuItem(R.id.setting, R.drawable._icon_setting_range, "设定排序"),
            BottomMenuDialog.MenuItem(R.id.category, R.drawable._icon_setting_type_range, "分类排序"),
        ), View.OnClickListener {
            // These ids match the menu items built above. Any other id falls through with no
            // action.
            when (it.id) {
                R.id.create -> {
                    createSettingCategory()
                }
                R.id.setting -> {
                    SettingItemSortActivity.start(requireContext(), writeContext.bookId)
                }
                R.id.category -> {
                    SettingCategorySortActivity.start(requireContext(), writeContext.bookId)
                }
            }
        })
    }

    private fun createSettingCategory() {
        CreateSettingCategoryDialog.showCreate(childFragmentManager, writeContext.bookId)
    }

    override fun deleteSettingItem(vo: SettingContentsItemVo) {
        // The presenter is called only when the dialog reports confirm. Cancelling leaves the item
        // untouched.
        ConfirmDialog.newInstance("删除设定", "设定删除后，将无法找回，\n是否确认删除？",
            "取消", "删除", Skins.color(R.color._danger))
            .setCallback { _, confirm -> if (confirm) mPresenter.deleteSettingItem(vo)}
            .show(fragmentManager())
    }

    override fun releaseSettingCategory(vo: SettingContentsCategoryVo) {
        // Only category rows are counted, not item rows. With one category or none, a
        // prompt is shown instead of the release dialog.
        if (mAdapter.get().count { it is SettingContentsCategoryVo } > 1) {
            // The release dialog is keyed by the row's bookId and category id.
            SettingCategoryReleaseDialog.newInstance(vo.bookId, vo.id).show(childFragmentManager)
        } else {
            PromptDialog.newInstance("无法释放", "当前仅有一个分类，无法执行释放操作").show(childFragmentManager)
        }
    }

    override fun deleteSettingCategory(vo: SettingContentsCategoryVo) {
        // Unlike item deletion, this path shows no confirmation dialog before calling the
        // presenter.
        mPresenter.deleteSettingCategory(vo)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // mAdapter is a field that outlives the view. Clearing it here unregisters the destroyed
        // RecyclerView from the adapter, so the adapter does not keep holding that view.
        mRV.adapter = null
    }
}
