/*
 * Hosts the general options of the chapter editor's setup dialog: four clickable rows toggle
 * boolean settings kept in WriteSetup, and two Gallery pickers choose line spacing and padding
 * from a fixed list of eight multipliers. onAttach takes the WriteChapterAction from the parent
 * WriteSetupDialog, so the fragment only works as that dialog's child, and onAttach must run
 * before any change is applied. initRealView reads the current WriteSetup values into the switches
 * and galleries and wires listeners. Every change follows the same order: write the new value into
 * WriteSetup, sync the widget from it, then ask the action to refresh the editor.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.setup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Gallery
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseAsyncFragment
import com.weldalin.mogu.data.doo.WriteSetup
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.WriteSetupLineSpaceAdapter
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.presenter.bookshelf.write.setup.WriteSetupGeneralContract
import com.weldalin.mogu.mvp.presenter.bookshelf.write.setup.WriteSetupGeneralPresenter
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteChapterAction
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.Lists
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.view.SwitchButton
import kotlin.ranges.coerceAtLeast

/**
 * Implementing (View) -> Unit lets each option row register the fragment itself as its click
 * listener; invoke then dispatches by view id.
 */
class WriteSetupGeneralFragment : BaseAsyncFragment<WriteSetupGeneralContract.View, WriteSetupGeneralContract.Presenter, Any>(), WriteSetupGeneralContract.View, (View) -> Unit {

    companion object {
        fun newInstance(): WriteSetupGeneralFragment {
            return WriteSetupGeneralFragment()
        }
    }

    /**
     * Set in onAttach and used by every toggle and gallery listener to push changes into the open
     * editor.
     */
    private lateinit var mAction: WriteChapterAction
    private lateinit var mWordsView: SwitchButton
    private lateinit var mIndentView: SwitchButton
    private lateinit var mParagraphView: SwitchButton
    private lateinit var mSpaceView: SwitchButton

    private lateinit var mLineSpaceGallery: Gallery                         // 行间距
    private lateinit var mLineSpaceAdapter: WriteSetupLineSpaceAdapter         // 行间距适配器

    private lateinit var mPaddingGallery: Gallery                           // 边距
    private lateinit var mPaddingAdapter: WriteSetupLineSpaceAdapter           // 边距适配器

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails with a cast error if the fragment is not attached as a child of WriteSetupDialog.
        mAction = (parentFragment as WriteSetupDialog).writeChapterAction
    }

    override fun layoutResId(): Int = R.layout.fragment_write_setup_general

    override fun initPresenter(): WriteSetupGeneralContract.Presenter {
        return WriteSetupGeneralPresenter()
    }

    override fun initRealView(placeholderView: ViewGroup, realView: View) {
        // 字数显示
        realView.findViewById<ViewGroup>(R.id.words).also {
            it.setOnClickListener(this)
            // The layout must keep the SwitchButton as the second child of each row, or this cast
            // fails; the same holds for the other three rows.
            mWordsView = it.getChildAt(1) as SwitchButton
            mWordsView.isChecked = WriteSetup.funWordsDisplay
        }
        // 段首缩进
        realView.findViewById<ViewGroup>(R.id.indent).also {
            it.setOnClickListener(this)
            mIndentView = it.getChildAt(1) as SwitchButton
            mIndentView.isChecked = WriteSetup.composingIndent
        }
        // 段落换行
        realView.findViewById<ViewGroup>(R.id.paragraph).also {
            it.setOnClickListener(this)
            mParagraphView = it.getChildAt(1) as SwitchButton
            mParagraphView.isChecked = WriteSetup.composingParagraphLine
        }
        // 段落空行
        realView.findViewById<ViewGroup>(R.id.space).also {
            it.setOnClickListener(this)
            mSpaceView = it.getChildAt(1) as SwitchButton
            mSpaceView.isChecked = WriteSetup.composingSpace
        }

        // 两个选择器共用同一个边框背景
        val drawable = DrawableKit.border(SizeKit.dp4, SkinManager.getColor(requireContext(), R.color._line1))
        // 初始化行间距
        drawable.also {
            val lineSpaceParent = realView.findViewById<ViewGroup>(R.id.lineSpace)
            lineSpaceParent.background = it
            mLineSpaceAdapter = WriteSetupLineSpaceAdapter()
            // Eight multipliers; indexOf uses equals on Float, so a stored value must match one
            // exactly to be preselected.
            mLineSpaceAdapter.setData(Lists.newList(0.25f, 0.5f, 0.75f, 1f, 1.25f, 1.5f, 1.75f, 2f))
            mLineSpaceGallery = lineSpaceParent.getChildAt(0) as Gallery
            // A tag of true marks the next selection callback as the one caused by initial layout
            // and setSelection, so it is skipped rather than written back to WriteSetup.
            mLineSpaceGallery.tag = true
            mLineSpaceGallery.setSpacing(0)
            // With fling callbacks off, selection is only reported once a fling settles, so the
            // setting is not rewritten for every item scrolled past.
            mLineSpaceGallery.setCallbackDuringFling(false)
            mLineSpaceGallery.adapter = mLineSpaceAdapter
            // A stored value not in the list, for example 3f, gives indexOf -1, which is raised to
            // 0, so the gallery shows 0.25 while WriteSetup keeps 3f until the user picks.
            val position = mLineSpaceAdapter.data.indexOf(WriteSetup.editLineSpace).coerceAtLeast(0)
            mLineSpaceGallery.setSelection(position)
            val lineSpaceListener = object : AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View, pos: Int, id: Long) {
                    // After the first skipped callback the tag stays false, so every later
                    // selection is applied.
                    if (parent.tag as Boolean) {
                        parent.tag = false  // 丢弃初始化时的第一次回调
                        return
                    }
                    // 设置编辑器行间距
                    WriteSetup.updateEditLineSpace(mLineSpaceAdapter.getItem(pos))
                    // 更新布局
                    mAction.updateEditLineSpace()
                }
                override fun onItemClick(parent: AdapterView<*>, view: View, pos: Int, id: Long) {
                    // A tap runs the same path as a selection, so tapping the already centred item
                    // still writes the value and refreshes the editor; a tap arriving while the
                    // tag is still true only clears the flag.
                    onItemSelected(parent, view, pos, id)
                }
                override fun onNothingSelected(parent: AdapterView<*>) { }
            }
            mLineSpaceGallery.onItemSelectedListener = lineSpaceListener
            mLineSpaceGallery.onItemClickListener = lineSpaceListener
        }

        // 初始化边距
        drawable.also {
            val paddingParent = realView.findViewById<ViewGroup>(R.id.padding)
            paddingParent.background = it
            mPaddingAdapter = WriteSetupLineSpaceAdapter()
            // Padding uses the same eight multipliers, with its own adapter, so the two pickers
            // keep separate selection state.
            mPaddingAdapter.setData(Lists.newList(0.25f, 0.5f, 0.75f, 1f, 1.25f, 1.5f, 1.75f, 2f))
            mPaddingGallery = paddingParent.getChildAt(0) as Gallery
            mPaddingGallery.tag = true
            mPaddingGallery.setSpacing(0)
            mPaddingGallery.setCallbackDuringFling(false)
            mPaddingGallery.adapter = mPaddingAdapter
            // Same fallback as line spacing: an unmatched stored padding puts the gallery on 0.25
            // without changing WriteSetup.
            val position = mPaddingAdapter.data.indexOf(WriteSetup.editPadding).coerceAtLeast(0)
            mPaddingGallery.setSelection(position)
            val paragraphSpaceListener = object : AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View, pos: Int, id: Long) {
                    if (parent.tag as Boolean) {
                        parent.tag = false  // 丢弃初始化时的第一次回调
                        return
                    }
                    // 设置编辑器边距
                    WriteSetup.updateEditPadding(mPaddingAdapter.getItem(pos))
                    // 更新布局
                    mAction.updateEditPadding()
                }
                override fun onItemClick(parent: AdapterView<*>, view: View, pos: Int, id: Long) {
                    onItemSelected(parent, view, pos, id)
                }
                override fun onNothingSelected(parent: AdapterView<*>) { }
            }
            mPaddingGallery.onItemSelectedListener = paragraphSpaceListener
            mPaddingGallery.onItemClickListener = paragraphSpaceListener
        }
    }

    override fun invoke(v: View) {
        // A quick second tap is dropped, so a double tap cannot flip the setting and immediately
        // flip it back.
        if (Views.isFastDoubleClick(v)) return
        // Clicks from any other id fall through and change nothing.
        when (v.id) {
            R.id.words -> toggleWords()
            R.id.indent -> toggleIndent()
            R.id.paragraph -> toggleParagraph()
            R.id.space -> toggleSpace()
        }
    }

    //<editor-fold desc="Listener">

    private fun toggleWords() {
        // The new value is the inverse of what the switch shows; the switch is then set from
        // WriteSetup, so it ends up matching whatever was actually stored.
        WriteSetup.updateFunWordsDisplay(!mWordsView.isChecked)
        mWordsView.switchCheck(WriteSetup.funWordsDisplay)
        // 更新
        mAction.updateFunWordsDisplay()
    }

    private fun toggleIndent() {
        // Indent, paragraph line and space toggles all finish with the same updateComposing
        // refresh, since each changes how paragraphs are laid out.
        WriteSetup.updateComposingIndent(!mIndentView.isChecked)
        mIndentView.switchCheck(WriteSetup.composingIndent)
        // 刷新段落前缩进
        mAction.updateComposing()
    }

    private fun toggleParagraph() {
        WriteSetup.updateComposingParagraphLine(!mParagraphView.isChecked)
        mParagraphView.switchCheck(WriteSetup.composingParagraphLine)
        // 刷新段落换行样式
        mAction.updateComposing()
    }

    private fun toggleSpace() {
        // Follows the same write, sync, refresh order as the other toggles, so WriteSetup is
        // updated before the editor re-reads it.
        WriteSetup.updateComposingSpace(!mSpaceView.isChecked)
        mSpaceView.switchCheck(WriteSetup.composingSpace)
        // 刷新排版样式
        mAction.updateComposing()
    }

    //</editor-fold>
}
