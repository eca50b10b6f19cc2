/*
 * A popup that shows a book's table of contents, with each volume row followed by its chapter
 * rows. onCreate wires up the close button, the title and a two-type adapter. onShow loads volumes
 * and chapters on an IO task and groups the chapters by volume. It expands only the volume that
 * holds the current chapter, then fills the adapter and scrolls near that chapter. Tapping a
 * chapter passes its id to the BookPreviewAction and closes the popup.
 */
package com.weldalin.mogu.mvp.view.bookshelf.preview

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.T
import com.lxj.xpopup.impl.PartShadowPopupView
import com.weldalin.mogu.R
import com.weldalin.mogu.data.po.writer.ChapterPo
import com.weldalin.mogu.data.vo.BookCardVo
import com.weldalin.mogu.data.vo.ChapterContentsChapterSimpleVo
import com.weldalin.mogu.data.vo.ChapterContentsSimple
import com.weldalin.mogu.data.vo.ChapterContentsVolumeSimpleVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.ChapterContentsChapterSimpleDelegate
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.ChapterContentsVolumeSimpleDelegate
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager
import com.weldalin.mogu.mvp.model.db.manage.reality.VolumeManager
import com.weldalin.mogu.tool.util.Views
import kotlin.math.max

class BookPreviewContentsDialog(
    context: Context,
    private val mBookCardVo: BookCardVo,
    private val mAction: BookPreviewAction
) : PartShadowPopupView(context), BookPreviewContentsAction, View.OnClickListener {

    private lateinit var mTitleView: TextView
    private lateinit var mRV: RecyclerView
    private lateinit var mAdapter: FAdapter<ChapterContentsSimple>
    /**
     * Read once when the dialog is built, so later changes to mAction.currentChapterId do not
     * affect expansion or scrolling here.
     */
    private val mCurrentChapterId = mAction.currentChapterId

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_book_preview_contents
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.close).setOnClickListener(this)
        mTitleView = findViewById(R.id.title)
        mTitleView.text = mBookCardVo.name

        mAdapter = FAdapter()
        mAdapter.register(ChapterContentsVolumeSimpleVo::class.java, ChapterContentsVolumeSimpleDelegate())
        // The chapter delegate gets this dialog as its BookPreviewContentsAction, so chapter taps
        // reach onClickChapter.
        mAdapter.register(ChapterContentsChapterSimpleVo::class.java, ChapterContentsChapterSimpleDelegate(this, mCurrentChapterId))

        mRV = findViewById(R.id.rv)
        mRV.layoutManager = LinearLayoutManager(context)
        mRV.adapter = mAdapter
    }

    override fun onShow() {
        val task: FastTask<List<ChapterContentsSimple>> = object : FastTask<List<ChapterContentsSimple>>() {
            override fun task(): List<ChapterContentsSimple> {
                // The order of volumes here sets the order of rows; chapters keep the order
                // returned by ChapterManager within each volume.
                val volumes = VolumeManager.getVolumeInContents(mBookCardVo.id)
                val chapters = ChapterManager.getChapterInContents(mBookCardVo.id)

                val volumeSize = volumes.size
                // Keyed by volumeId; a chapter whose volumeId matches none of the loaded volumes
                // is grouped but never added to the list.
                val map = HashMap<Long, MutableList<ChapterPo>>(volumeSize)
                for (chapter in chapters) {
                    var list = map[chapter.volumeId]
                    if (list == null) {
                        list = ArrayList()
                        map[chapter.volumeId] = list
                    }
                    list.add(chapter)
                }

                var currentChapterInNotExpand = false
                val simples = ArrayList<ChapterContentsSimple>()
                for (volume in volumes) {
                    // Reset for every volume, so only the volume containing mCurrentChapterId ends
                    // up expanded.
                    currentChapterInNotExpand = false
                    // 章节
                    val childs = map[volume.id]?.run {
                        val vos = ArrayList<ChapterContentsChapterSimpleVo>(size)
                        for (chapter in this) {
                            vos.add(ChapterContentsChapterSimpleVo(chapter.id, chapter.title, chapter.volumeId))
                            if (chapter.id == mCurrentChapterId) {
                                currentChapterInNotExpand = true
                            }
                        }
                        vos
                    } ?: emptyList()
                    // 卷本身
                    val volumeVo = ChapterContentsVolumeSimpleVo(volume.id, volume.name)
                    // childs is stored on the volume even when it is collapsed; only expanded
                    // volumes also add their chapters as rows.
                    volumeVo.childs = childs
                    volumeVo.isExpand = currentChapterInNotExpand
                    simples.add(volumeVo)
                    // Example: volumes A(1,2) and B(3,4) with current chapter 3 give rows A, B, 3,
                    // 4.
                    if (volumeVo.isExpand) {
                        simples.addAll(childs)
                    }
                }
                return simples
            }
        }
        // task() runs through runIO, and the result goes to success or fail below.
        task.runIO(object : FastTask.Result<List<ChapterContentsSimple>>() {
            override fun success(vos: List<ChapterContentsSimple>) {
                mAdapter.setList(vos)
                mAdapter.notifyDataSetChanged()
                // 显示位定位到当前阅读的位置
                var index = 0
                // index counts every row, volume rows included, so it is the adapter position of
                // the first row whose id equals the current chapter id.
                for (simple in mAdapter.get()) {
                    if (simple.id == mCurrentChapterId) {
                        // Leaves up to four rows above the target. Position 10 scrolls to 6;
                        // position 2 is clamped to 0.
                        mRV.scrollToPosition(max(0, index - 4))
                        break
                    }
                    index += 1
                }
            }

            override fun fail(error: Throwable, info: String) {
                // The failure text is shown as a toast, and the list keeps whatever it held
                // before.
                T.showS(context, info)
            }
        })
    }

    override fun onClick(v: View) {
        // Repeated taps within the fast-click window are ignored.
        if (Views.isFastDoubleClick(v))
            return

        dismiss()
    }

    override fun onClickChapter(chapterId: Long) {
        // The chapter is opened before the popup closes.
        mAction.openChapter(chapterId)
        dismiss()
    }
}
