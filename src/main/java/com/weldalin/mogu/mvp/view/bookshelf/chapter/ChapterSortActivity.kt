/*
 * Shows a book's chapters grouped under volumes and lets the user drag chapters to reorder them,
 * then hands the new order to the presenter. The adapter holds one flat list of volume and chapter
 * rows, while each chapter also sits in its parent volume's childs list. Every accepted drag
 * updates both lists, so they keep the same order. Loading starts in init through getChapterSort
 * and comes back in showChapterSort; tapping ok calls saveChapterSort, and the presenter's
 * callback closes the screen.
 */
package com.weldalin.mogu.mvp.view.bookshelf.chapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellarel.view.RecyclerFastScroller
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.vo.ChapterContents
import com.weldalin.mogu.data.vo.ChapterContentsChapterVo
import com.weldalin.mogu.data.vo.ChapterContentsVolumeVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.ChapterContentsChapterSortDelegate
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.ChapterContentsVolumeSortDelegate
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.presenter.bookshelf.chapter.ChapterSortContract
import com.weldalin.mogu.mvp.presenter.bookshelf.chapter.ChapterSortPresenter
import com.weldalin.mogu.tool.util.Views
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener
import java.util.Collections

/**
 * 排序章节
 */
class ChapterSortActivity : BaseActivity<ChapterSortContract.View, ChapterSortContract.Presenter, Any>(), ChapterSortContract.View, (View) -> Unit {

    companion object {
        /**
         * Passes the book id as the bookId extra; onCreateActivity reads it back with 0 as the
         * fallback.
         */
        fun start(context: Context, bookId: Long) {
            context.startActivity(
                Intent(context, ChapterSortActivity::class.java)
                    .putExtra("bookId", bookId)
            )
        }
    }

    private lateinit var mAdapter: FAdapter<ChapterContents>
    private lateinit var mRV: SwipeRecyclerView
    private lateinit var mOkView: View

    private var mBookId = 0L

    override fun initPresenter(): ChapterSortContract.Presenter {
        return ChapterSortPresenter()
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        mBookId = intent.getLongExtra("bookId", 0)
        // When finishWhenEmpty returns true for the id, the layout is never set and setup stops
        // here.
        if (finishWhenEmpty(mBookId)) {
            return
        }
        setContentView(R.layout.activity_chapter_sort)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener { invoke(it) }
        mOkView = findViewById<View>(R.id.ok).apply { setOnClickListener { invoke(it) } }
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        mAdapter = FAdapter()
        mAdapter.register(ChapterContentsVolumeVo::class.java, ChapterContentsVolumeSortDelegate())
        mAdapter.register(ChapterContentsChapterVo::class.java, ChapterContentsChapterSortDelegate())
        mRV = findViewById(R.id.rv)
        mRV.layoutManager = LinearLayoutManager(this)
        // One DragListener instance serves both callbacks because they share the index of the last
        // moved row.
        DragListener().let {
            mRV.setOnItemMoveListener(it)
            mRV.setOnItemStateChangedListener(it)
        }
        mRV.adapter = mAdapter
        // The load is posted to the view's message queue, so it runs after this init pass has
        // finished.
        mRV.post {
            mPresenter.getChapterSort(mBookId)
        }
        findViewById<RecyclerFastScroller>(R.id.fastScroller).attachRecyclerView(mRV)
    }

    private inner class DragListener : OnItemMoveListener, OnItemStateChangedListener {
        /**
         * 需要默认折叠的条目索引。
         */
        private var mNeedRemoveWhenNoExpandPosition = -1

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder, actionState: Int) {
            // Starting a drag clears any pending collapse check and highlights the row. Returning
            // to idle sets the background to color 0 and, if the last move left a chapter under a
            // collapsed volume, removes that row from the flat list.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                mNeedRemoveWhenNoExpandPosition = -1
                viewHolder.itemView.setBackgroundColor(SkinManager.getColor(this@ChapterSortActivity, R.color._background2))
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(0)
                if (mNeedRemoveWhenNoExpandPosition != -1) {
                    val vo = mAdapter.get()[mNeedRemoveWhenNoExpandPosition]
                    if (vo is ChapterContentsChapterVo && !vo.parent.isExpand) {
                        mAdapter.getList().removeAt(mNeedRemoveWhenNoExpandPosition)
                        mAdapter.notifyItemRemoved(mNeedRemoveWhenNoExpandPosition)
                    }
                }
            }
        }

        override fun onItemMove(srcHolder: RecyclerView.ViewHolder, targetHolder: RecyclerView.ViewHolder): Boolean {
            // View type 0 is handled as a volume row (the target branch casts it to
            // ChapterContentsVolumeVo), so volumes themselves can't be dragged.
            if (srcHolder.itemViewType == 0) {
                // 分卷不处理
                return false
            }
            val srcIndex = srcHolder.adapterPosition
            val targetIndex = targetHolder.adapterPosition
            // source
            val src = mAdapter.get()[srcIndex] as ChapterContentsChapterVo
            // target
            if (targetHolder.itemViewType == 0) {
                val target = mAdapter.get()[targetIndex] as ChapterContentsVolumeVo
                // Example with V2.previous being V1: in [V1, c1, c2, V2, c3], dragging c2 (2) down
                // onto V2 (3) puts c2 at the head of V2's childs and the flat swap gives [V1, c1,
                // V2, c2, c3]. Dragging c3 (4) up onto V2 (3) appends it to V1's childs, giving
                // [V1, c1, c2, c3, V2].
                if (srcIndex < targetIndex) {
                    // 往下拖动为目标分卷的头部
                    (src.parent.childs as MutableList).remove(src) // 移除源分卷中的
                    (target.childs as MutableList).add(0, src) // 添加到目标分卷头部
                    src.parent = target
                } else if (srcIndex > targetIndex) {
                    // 往上拖动则为前一个分卷尾部
                    if (target.previous == null) return false
                    (src.parent.childs as MutableList).remove(src)
                    (target.previous!!.childs as MutableList).add(src)
                    src.parent = target.previous!!
                } else {
                    return false
                }
            } else {
                val target = mAdapter.get()[targetIndex] as ChapterContentsChapterVo
                // A chapter can only swap with a sibling in the same volume; the identity check
                // compares the parent objects.
                if (src.parent !== target.parent) {
                    return false // 不同条目，无权移动，不过这里不提示了
                }
                Collections.swap(src.parent.childs, src.parent.childs.indexOf(src), target.parent.childs.indexOf(target))
            }
            // Once the volume lists are updated, the flat list is swapped to match. The dragged
            // row now sits at targetIndex, which is kept for the collapse check when the drag
            // ends.
            Collections.swap(mAdapter.get(), srcIndex, targetIndex)
            mAdapter.notifyItemMoved(srcIndex, targetIndex)
            mNeedRemoveWhenNoExpandPosition = targetIndex
            mOkView.isEnabled = true
            return true
        }

        override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {}
    }

    override fun invoke(v: View) {
        // Both back and ok go through here, and quick repeat taps are dropped by
        // Views.isFastDoubleClick.
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.ok -> clickOk()
        }
    }

    private fun clickOk() {
        // Sends the whole flat list, volumes and chapters in display order, to the presenter.
        mPresenter.saveChapterSort(mAdapter.get())
    }

    override fun showChapterSort(contents: List<ChapterContents>) {
        mAdapter.setList(contents)
        mAdapter.notifyDataSetChanged()
    }

    override fun saveChapterSort() {
        // The presenter calls this after saving, and it leaves the screen.
        onBackPressed()
    }

    override fun name(): String {
        return "章节排序"
    }
}
