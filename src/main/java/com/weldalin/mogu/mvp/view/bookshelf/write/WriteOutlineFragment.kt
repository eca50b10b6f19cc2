/*
 * Lists a book's outlines and lets the user create, sort or delete them, or open the trash. The
 * host activity, cast to WriteAction in onAttach, supplies the WriteContext and the status text
 * view that shows the outline count. Each time the fragment becomes visible, it asks the presenter
 * for the list. The presenter answers through showOutlineList with an ItemDiffer, which is applied
 * to the adapter before the empty placeholder and the count are refreshed. Row deletes come back
 * from WriteOutlineDelegate through deleteOutline.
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
import com.weldalin.mogu.data.vo.OutlineContentsVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.WriteOutlineDelegate
import com.weldalin.mogu.mvp.presenter.bookshelf.write.WriteOutlineContract
import com.weldalin.mogu.mvp.presenter.bookshelf.write.WriteOutlinePresenter
import com.weldalin.mogu.mvp.view.bookshelf.outline.CreateOutlineActivity
import com.weldalin.mogu.mvp.view.bookshelf.outline.OutlineSortActivity
import com.weldalin.mogu.mvp.view.bookshelf.outline.OutlineTrashActivity
import com.weldalin.mogu.mvp.view.dialog.BottomMenuDialog
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.diff.ItemDiffer

class WriteOutlineFragment : BaseFragment<WriteOutlineContract.View, WriteOutlineContract.Presenter, Any>(),
    WriteOutlineContract.View, WriteOutlineAction, WriteActivity.WriteBodyAction {

    companion object {

        fun newInstance(): WriteOutlineFragment {
            return WriteOutlineFragment()
        }
    }

    private lateinit var mRV: RecyclerView
    private lateinit var mLoadingView: ViewGroup
    private lateinit var mAdapter: FAdapter<OutlineContentsVo>
    private lateinit var mAction: WriteAction

    override fun initPresenter(): WriteOutlineContract.Presenter = WriteOutlinePresenter()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement WriteAction, or this cast throws at attach time. mAction is
        // needed by writeContext and the count view.
        mAction = context as WriteAction
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_write_outline, container, false)
    }

    override fun initView(rootView: View) {
        Views.fitsSystemWindowPadding(rootView)

        (rootView as ViewGroup).run {
            // Layout contract: child 0 is the list and child 1 is the empty-state panel. That
            // panel holds a message at index 0 and a create button at index 1.
            mLoadingView = getChildAt(1) as ViewGroup
            mLoadingView.run {
                (getChildAt(0) as TextView).text = "暂未创建大纲"
                (getChildAt(1) as TextView).run {
                    isEnabled = true
                    text = "新建大纲"
                    setOnClickListener { createOutline() }
                }
            }

            mAdapter = FAdapter()
            // The delegate receives this fragment as its WriteOutlineAction, which is how row
            // deletes reach deleteOutline.
            mAdapter.register(OutlineContentsVo::class.java, WriteOutlineDelegate(this@WriteOutlineFragment))

            mRV = getChildAt(0) as RecyclerView
            mRV.layoutManager = LinearLayoutManager(requireContext())
            mRV.adapter = mAdapter
        }
    }

    override fun onVisible(isFirstVisible: Boolean) {
        // On the first show the count waits for the list to load. On later shows it is rewritten
        // at once from the current adapter, before the reload answers.
        if (!isFirstVisible) {
            updateCountView()
        }
        mPresenter.getOutlineList()
    }

    private fun updateCountView() {
        // For example, three items give "3篇大纲".
        mAction.saveStatusView.text = "${mAdapter.size()}篇大纲"
    }

    /**
     * Read from the host on each access, so it follows whatever context the activity holds now.
     */
    override val writeContext: WriteContext get() = mAction.writeContext

    override val adapterList: List<OutlineContentsVo>
        get() = mAdapter.get()

    override fun showOutlineList(itemDiffer: ItemDiffer) {
        // The placeholder and count are updated only when submitList returns true. A false result
        // leaves both unchanged.
        if (itemDiffer.submitList(mAdapter)) {
            Views.visibility(mLoadingView, mAdapter.isEmpty())
            updateCountView()
        }
    }

    /**
     * The create entry shares createOutline with the empty-state button. Sort and trash open their
     * screens for the current book id.
     */
    override fun onClickMore() {
        BottomMenuDialog.show(
            childFragmentManager, arrayOf(
                BottomMenuDialog.MenuItem(R.id.create, R.drawable._icon_outline_create_new, "新建大纲"),
                BottomMenuDialog.MenuItem(R.id.sort, R.drawable._icon_outline_range, "大纲排序"),
                BottomMenuDialog.MenuItem(R.id.trash, R.drawable._icon_outline_recovery, "大纲回收站")
            ), View.OnClickListener {
                when (it.id) {
                    R.id.create -> createOutline()
                    R.id.sort -> OutlineSortActivity.start(requireContext(), writeContext.bookId)
                    R.id.trash -> OutlineTrashActivity.start(requireContext(), writeContext.bookId)
                }
            }
        )
    }

    private fun createOutline() {
        CreateOutlineActivity.start(requireContext(), writeContext.bookId, -1L)
    }

    override fun deleteOutline(item: OutlineContentsVo) {
        mPresenter.deleteOutline(item.id)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the adapter drops the RecyclerView's hold on it once the view is torn down.
        // initView builds a fresh adapter if the view is created again.
        mRV.adapter = null
    }
}
