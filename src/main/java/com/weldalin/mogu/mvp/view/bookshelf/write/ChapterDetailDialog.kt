/*
 * Shows a bottom sheet with one chapter's title, word count, and creation and update times, looked
 * up by chapterId. onCreate finds the views, adjusts the layout for orientation, then calls
 * initData, which loads the chapter in the background through ChapterManager. On success the four
 * text views are filled. On failure a short toast shows the error and the sheet dismisses itself.
 * showNow presents the sheet with back press and outside touch both disabled, so inside this class
 * only the close view or a failed load dismisses it.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellarel.fdroid.utils.T
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.weldalin.mogu.R
import com.weldalin.mogu.data.po.writer.ChapterPo
import com.weldalin.mogu.exception.AppException
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager
import com.weldalin.mogu.mvp.view.dialog.ShotTask
import com.weldalin.mogu.tool.util.DateTimeUtil
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views

class ChapterDetailDialog(context: Context, private val chapterId: Long) : BottomPopupView(context) {

    /**
     * These four lateinit views are assigned in onCreate before initData runs, so the success
     * callback can write to them safely.
     */
    private lateinit var mChapterTitleView: TextView
    private lateinit var mChapterWordsView: TextView
    private lateinit var mCreatedAtView: TextView
    private lateinit var mUpdatedAtView: TextView

    override fun onCreate() {
        // super.onCreate runs first so the layout exists. The group is then pushed 88dp down in
        // portrait and not at all in landscape; the cast requires its parent to supply
        // MarginLayoutParams.
        super.onCreate()

        (findViewById<View>(R.id.group).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            if (Views.isPortrait(context)) SizeKit.dp2px(88f) else 0

        findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        mChapterTitleView = findViewById(R.id.title)
        mChapterWordsView = findViewById(R.id.words)
        mCreatedAtView = findViewById(R.id.createdAt)
        mUpdatedAtView = findViewById(R.id.updatedAt)

        initData()
    }

    private fun initData() {
        // A null from optChapter is turned into an AppException so that a missing chapter takes
        // the fail path. Both dates use a four-digit year, dot-separated date and 24-hour time
        // with seconds.
        ShotTask.SimpleParam<ChapterPo>(context,
            doInBackground = {
                ChapterManager.optChapter(chapterId) ?: throw AppException("章节不存在")
            },
            success = {
                mChapterTitleView.text = it.title
                mChapterWordsView.text = "${it.wordCount}字"
                mCreatedAtView.text = DateTimeUtil.string(it.createdAt, "yyyy.MM.dd HH:mm:ss")
                mUpdatedAtView.text = DateTimeUtil.string(it.updatedAt, "yyyy.MM.dd HH:mm:ss")
            },
            fail = { _, info ->
                T.showS(context, info)
                dismiss()
            }
        ).notCancel().silence().launch()
    }

    /**
     * Returns the popup produced by show().
     */
    fun showNow(): BasePopupView =
        XPopup.Builder(context).dismissOnBackPressed(false).dismissOnTouchOutside(false).asCustom(this).show()

    override fun getImplLayoutId() = R.layout.dialog_chapter_detail

}
