/*
 * Shows a bottom-sheet menu of actions for the chapter being written, drawing chapter data and
 * delegating most work to a WriteChapterAction host that onAttach resolves. initView builds two
 * rows of icon items: one from WriteFeature.funcList, handled by OnFunClickListener, and one from
 * getMenu(), handled by the dialog's own onClick. Each generated item takes its Func id as its
 * view id, and both listeners dispatch on that id. Almost every click dismisses the dialog
 * afterwards; only the auto-correct switch keeps it open so the new state stays visible.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseDialog
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.doo.WriteFeature
import com.weldalin.mogu.data.doo.WriteSetup
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.view.bookshelf.backup.BookBackupActivity
import com.weldalin.mogu.mvp.view.bookshelf.preview.BookPreviewActivity
import com.weldalin.mogu.mvp.view.bookshelf.write.feature.WriteNotebookHomeDialog
import com.weldalin.mogu.mvp.view.bookshelf.write.history.ChapterHistoryActivity
import com.weldalin.mogu.mvp.view.bookshelf.write.named.WriteNamedDialog
import com.weldalin.mogu.mvp.view.bookshelf.write.sensitive.WriteDetectSensitiveDialog
import com.weldalin.mogu.mvp.view.bookshelf.write.setup.WriteFullTextSearchDialog
import com.weldalin.mogu.mvp.view.bookshelf.write.share.ShareChapterDialog
import com.weldalin.mogu.mvp.view.bookshelf.write.snapshot.ChapterSnapshotActivity
import com.weldalin.mogu.tool.util.ClipboardKit
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.view.SwitchButton

class WriteChapterMoreDialog : BaseDialog<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(), View.OnClickListener {

    companion object {
        /**
         * Shows a fresh instance on the given manager; no arguments are passed, because all
         * chapter data comes from the host at runtime.
         */
        fun start(fragmentManager: FragmentManager) {
            WriteChapterMoreDialog().show(fragmentManager)
        }
    }

    /**
     * Host that owns the current chapter and performs edits; it is set only in onAttach, so every
     * handler here relies on attachment having succeeded.
     */
    private lateinit var mAction: WriteChapterAction
    private lateinit var mTitleView: TextView
    private lateinit var mWordsView: TextView

    /**
     * Switch taken from the second child of the correct row in the layout; it mirrors
     * WriteSetup.funAutoCorrect.
     */
    private lateinit var mCorrectView: SwitchButton

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment is preferred over the activity, so a dialog shown from an editor
        // fragment talks to that fragment even if the activity also implements the interface.
        if (parentFragment is WriteChapterAction) {
            mAction = parentFragment as WriteChapterAction
        } else if (context is WriteChapterAction) {
            mAction = context
        } else {
            // With no usable host the dialog closes itself instead of running with mAction unset.
            dismissAllowingStateLoss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notSaveInstanceState(savedInstanceState)
    }

    override fun initView(context: Context, view: View) {
        // Icon background for the header, sized to the same 56dp circle area that setupItemList
        // uses for generated items.
        val bg = DrawableKit.bg(SizeKit.dp2px(56f), SkinManager.getColor(context, R.color._dialogMenuBg))

        val iconView = view.findViewById<ImageView>(R.id.icon)
        iconView.background = bg
        mTitleView = view.findViewById(R.id.title)
        mWordsView = view.findViewById(R.id.words)

        view.findViewById<View>(R.id.modify).setOnClickListener(this)
        view.findViewById<View>(R.id.more).setOnClickListener(this)
        view.findViewById<View>(R.id.close).setOnClickListener(this)

        val list1 = view.findViewById<ViewGroup>(R.id.list1)
        setupItemList(list1, WriteFeature.funcList, OnFunClickListener())
        val list2 = view.findViewById<ViewGroup>(R.id.list2)
        setupItemList(list2, getMenu(), this)

        val correct = view.findViewById<ViewGroup>(R.id.correct)
        correct.setOnClickListener(this)
        // Index 1 assumes the layout places the SwitchButton as the second child of the correct
        // row; a different child order would fail this cast.
        mCorrectView = correct.getChildAt(1) as SwitchButton
        mCorrectView.isChecked = WriteSetup.funAutoCorrect
    }

    /**
     * Handles the feature row: copy actions write to the clipboard, editing tools open as child
     * dialogs of the parent fragment, and any id, matched or not, ends by closing this menu.
     */
    private inner class OnFunClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.title -> {
                    ClipboardKit.copyText(mAction.writeChapter.title)
                    showSuccess("标题复制成功")
                }
                R.id.content -> {
                    ClipboardKit.copyText(mAction.writeChapter.content)
                    showSuccess("正文复制成功")
                }
                R.id.named -> {
                    // requireParentFragment() throws when the dialog was attached to an activity
                    // host rather than a fragment, so these branches need a fragment parent.
                    WriteNamedDialog.newInstance().show(requireParentFragment().childFragmentManager)
                }
                R.id.note -> {
                    WriteNotebookHomeDialog.newInstance().show(requireParentFragment().childFragmentManager);
                }
                R.id.search -> {
                    WriteFullTextSearchDialog.newInstance().show(requireParentFragment().childFragmentManager);
                }
                R.id.composing -> {
                    // Passes the chapter's current content back through setContent, so the host
                    // handles the layout pass before the success toast.
                    mAction.setContent(mAction.writeChapter.content)
                    showSuccess("排版完成")
                }
                R.id.sensitive -> {
                    WriteDetectSensitiveDialog.newInstance().show(requireParentFragment().childFragmentManager)
                }
            }
            dismissAllowingStateLoss()
        }

    }

    /**
     * Appends one vertical icon-plus-label item per Func to viewGroup, in list order, wiring each
     * to the given listener through its id.
     */
    private fun setupItemList(viewGroup: ViewGroup, funcList:List<WriteFeature.Func>, listener: View.OnClickListener) {
        val context = viewGroup.context
        val colorBg = SkinManager.getColor(context, R.color._dialogMenuBg)
        val colorText = SkinManager.getColor(context, R.color._title)
        val colorTitle = SkinManager.getColor(context, R.color._dialogMenuText)

        val size = SizeKit.dp2px(56f)
        // One background drawable is built and assigned to every icon in this row.
        val bg = DrawableKit.bg(size, colorBg)
        for ((i, func) in funcList.withIndex()) {
            // 添加子项
            val itemView = LinearLayout(context)
            itemView.id = func.id
            itemView.setOnClickListener(listener)
            itemView.orientation = LinearLayout.VERTICAL
            itemView.gravity = Gravity.CENTER_HORIZONTAL

            val iconView = ImageView(context)
            iconView.background = bg
            iconView.setImageDrawable(SkinManager.getDrawable(context, func.icon))
            iconView.imageTintList = DrawableKit.colorSelectable(colorText)
            val iconLp = LinearLayout.LayoutParams(size, size)
            iconLp.topMargin = SizeKit.dp20
            itemView.addView(iconView, iconLp)

            val titleView = TextView(context)
            titleView.text = func.name
            titleView.gravity = Gravity.CENTER
            titleView.setTextColor(colorTitle)
            titleView.textSize = 10f
            titleView.typeface = Typeface.DEFAULT_BOLD
            val titleLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            titleLp.topMargin = SizeKit.dp8
            itemView.addView(titleView, titleLp)

            // Outer items get 16dp on their outside edge and 12dp inside; with nine menu entries,
            // index 0 gets 16/12, index 8 gets 12/16 and indices 1 to 7 get 12/12. A single-item
            // list takes the first branch only.
            if (i == 0) {
                itemView.setPadding(SizeKit.dp16, 0, SizeKit.dp12, 0)
            } else if (i == funcList.size - 1) {
                itemView.setPadding(SizeKit.dp12, 0, SizeKit.dp16, 0)
            } else {
                itemView.setPadding(SizeKit.dp12, 0, SizeKit.dp12, 0)
            }

            val lp2 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            viewGroup.addView(itemView, lp2)
        }
    }

    /**
     * Fills the header from the host's chapter; the label shows the chapter's word count.
     */
    override fun init(initData: Any?, e: Throwable?) {
        val chapter = mAction.writeChapter
        mTitleView.text = chapter.title
        mWordsView.text = "字数：${chapter.words}字"
    }

    override fun onClick(v: View) {
        // Rapid repeat taps on the same view are ignored, so an action such as create or delete
        // cannot fire twice.
        if (Views.isFastDoubleClick(v)) return

        val context = requireContext()
        // Ids come both from the static layout (modify, more, close, correct) and from the
        // generated menu items; close has no branch and simply reaches the dismiss below.
        when (v.id) {
            R.id.modify -> {
                mAction.modifyTitle()
            }
            R.id.share -> {
                ShareChapterDialog.newInstance(mAction.writeChapter.chapterId)
                        .show(requireActivity().supportFragmentManager)
            }
            R.id.correct -> {
                // 修改自动纠错
                toggleCorrect()
                // Returning early skips the dismiss, so the dialog stays open with the switch
                // updated.
                return
            }
            R.id.more -> {
                mAction.onClickMoreSetup()
            }
            R.id.snapshot -> {
                ChapterSnapshotActivity.start(context, mAction.writeChapter.chapterId)
            }
            R.id.preview -> {
                BookPreviewActivity.start(requireContext(), mAction.writeChapter.bookId, mAction.writeChapter.chapterId)
            }
            R.id.create -> {
                mAction.createNewChapter()
            }
            R.id.chapterImport -> {
                mAction.importFromTxt()
            }
            R.id.chapterExport -> {
                // The literal 1 is passed straight to BookBackupActivity together with the chapter
                // id.
                BookBackupActivity.start(requireContext(), 1, mAction.writeChapter.chapterId)
            }
            R.id.detail -> {
                ChapterDetailDialog(context, mAction.writeChapter.chapterId).showNow()
            }
            R.id.delete -> {
                mAction.deleteChapter()
            }
            R.id.history -> {
                ChapterHistoryActivity.start(context, mAction.writeChapter.chapterId)
            }
        }
        dismissAllowingStateLoss()
    }

    /**
     * Order here sets the on-screen order of the second row and which items get the wider edge
     * padding.
     */
    private fun getMenu(): List<WriteFeature.Func> {
        return listOf(
                WriteFeature.Func(R.id.share, R.drawable._icon_share_chapter, "分享章节"),
                WriteFeature.Func(R.id.create, R.drawable._icon_chapter_create_new, "新建章节"),
                WriteFeature.Func(R.id.chapterImport, R.drawable._icon_import_chapter, "导入文本"),
                WriteFeature.Func(R.id.chapterExport, R.drawable._icon_export_chapter, "导出章节"),
                WriteFeature.Func(R.id.preview, R.drawable._icon_preview_chapter, "章节预览"),
                WriteFeature.Func(R.id.snapshot, R.drawable._icon_local_snapshot, "本地快照"),
                WriteFeature.Func(R.id.history, R.drawable._icon_history_version, "历史版本"),
                WriteFeature.Func(R.id.detail, R.drawable._icon_detail_chapter, "详细信息"),
                WriteFeature.Func(R.id.delete, R.drawable._icon_trash, "删除章节"),
        )
    }

    /**
     * Stores the inverse of the switch's current state, then sets the switch from the stored
     * value, so the UI follows what WriteSetup actually holds; the host is told afterwards so the
     * editor can apply the change.
     */
    private fun toggleCorrect() {
        WriteSetup.updateFunAutoCorrect(!mCorrectView.isChecked)
        mCorrectView.switchCheck(WriteSetup.funAutoCorrect)
        mAction.updateWriteCorrect()
    }

    override fun layoutResId(): Int = R.layout.dialog_write_chapter_more

    /**
     * Uses the from-bottom animation style for the dialog window.
     */
    override fun getAnim(): Int = R.style.DialogAnimation_FromBottom

}
