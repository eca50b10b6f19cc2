/*
 * Shows the deleted chapters of one book in a list and lets each row be recovered or deleted for
 * good. The fragment passes user actions and refresh requests to ChapterTrashPresenter, which
 * reads bookId and adapterList and answers through showChapterTrash or removeChapterTrash. The
 * book id comes from the arguments set in newInstance. The views come from fixed child positions
 * in the layout. An empty-state text is shown whenever the adapter holds no items.
 */
package com.weldalin.mogu.mvp.view.bookshelf.chapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseFragment
import com.weldalin.mogu.data.vo.ChapterTrashVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.ChapterTrashDelegate
import com.weldalin.mogu.mvp.presenter.bookshelf.chapter.ChapterTrashContract
import com.weldalin.mogu.mvp.presenter.bookshelf.chapter.ChapterTrashPresenter
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.diff.ItemDiffer

/**
 * 回收站
 */
class ChapterTrashFragment : BaseFragment<ChapterTrashContract.View, ChapterTrashContract.Presenter, Any>(),
        ChapterTrashContract.View, ChapterTrashAction {

    companion object {
        /**
         * Putting the id in the arguments bundle lets it survive fragment recreation; onCreate
         * reads it back under the same "bookId" key.
         */
        fun newInstance(bookId: Long): ChapterTrashFragment {
            val args = Bundle()
            args.putLong("bookId", bookId)
            val fragment = ChapterTrashFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var mBookId = 0L
    private lateinit var mLoadingView: TextView
    private lateinit var mRV: RecyclerView

    private lateinit var mAdapter: FAdapter<ChapterTrashVo>

    override fun initPresenter(): ChapterTrashContract.Presenter = ChapterTrashPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was built without newInstance.
        mBookId = requireArguments().getLong("bookId")
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_chapter_trash, container, false)
    }

    override fun initView(rootView: View) {
        // The layout must keep the empty-state TextView as child 0 and the RecyclerView as child
        // 1, or these casts fail.
        val container = rootView as ViewGroup
        mLoadingView = (container.getChildAt(0) as TextView).apply {
            text = "没有被删除的章节哦~"
        }

        mAdapter = FAdapter<ChapterTrashVo>().also {
            // Passing this fragment as the ChapterTrashAction lets row buttons reach
            // recoverChapter and deleteChapter.
            it.register(ChapterTrashVo::class.java, ChapterTrashDelegate(this))
        }

        with(container.getChildAt(1) as RecyclerView) {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mAdapter
            mRV = this
        }
    }

    /**
     * The list is reloaded each time the fragment becomes visible, not only the first time.
     */
    override fun onVisible(isFirstVisible: Boolean) {
        refresh()
    }

    private fun refresh() {
        mPresenter.getChapterTrash()
    }

    override fun recoverChapter(vo: ChapterTrashVo) {
        mPresenter.recoverChapter(vo)
    }

    override fun deleteChapter(vo: ChapterTrashVo) {
        mPresenter.deleteChapter(vo)
    }

    override val bookId get() = mBookId

    override val adapterList get() = mAdapter.get()

    override fun showChapterTrash(itemDiffer: ItemDiffer) {
        itemDiffer.submitList(mAdapter)
        // The empty check runs after the diff is submitted, so it sees the new contents.
        Views.visibility(mLoadingView, mAdapter.isEmpty())
    }

    override fun removeChapterTrash(vo: ChapterTrashVo) {
        mAdapter.removeNotify(vo)
        Views.visibility(mLoadingView, mAdapter.isEmpty())
    }

    /**
     * Reverses the order of the list from getList inside FastTask.task, then hands the result to
     * setListNotify in success.
     */
    fun reserveList() {
        object : FastTask<List<ChapterTrashVo>>() {
            override fun task(): List<ChapterTrashVo> {
                val list = mAdapter.getList()
                list.reverse()
                return list
            }
        }.runCalc(object : FastTask.Result<List<ChapterTrashVo>>() {
            override fun success(vos: List<ChapterTrashVo>) {
                mAdapter.setListNotify(vos)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the adapter drops the RecyclerView's hold on mAdapter, which initView rebuilds
        // for each new view.
        mRV.adapter = null
    }
}
