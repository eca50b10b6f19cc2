/*
 * Lets the user style the chapter editor's text from the write-setup dialog: bold, size from 1 to
 * 20, font, colour and underline style. Every control writes its new value into WriteSetup first
 * and then calls the matching update method on the WriteChapterAction taken from the parent
 * WriteSetupDialog, so the editor reads the stored value. The font list comes from the presenter
 * after the view is built and arrives through showTextFont. mSelectTextColorView and
 * mLastSelectLine remember which colour swatch and underline row are marked, so each tap can clear
 * the previous mark.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.setup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellarel.view.rsb.RangeSeekBar
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseAsyncFragment
import com.weldalin.mogu.data.doo.WriteFont
import com.weldalin.mogu.data.doo.WriteSetup
import com.weldalin.mogu.data.dto.WriteFontDto
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.WriteTextFontDelegate
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.presenter.bookshelf.write.setup.WriteSetupFontContract
import com.weldalin.mogu.mvp.presenter.bookshelf.write.setup.WriteSetupFontPresenter
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteChapterAction
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.view.SwitchButton

class WriteSetupFontFragment : BaseAsyncFragment<WriteSetupFontContract.View, WriteSetupFontContract.Presenter, Any>(),
        WriteSetupFontContract.View, WriteSetupFontAction, (View) -> Unit {

    companion object {
        fun newInstance() = WriteSetupFontFragment()
    }

    private lateinit var mAction: WriteChapterAction
    private lateinit var mBoldView: SwitchButton
    private lateinit var mSeekView: RangeSeekBar
    private lateinit var mAllFontView: TextView

    private lateinit var mAdapter: FAdapter<WriteFontDto>
    private lateinit var mDelegate: WriteTextFontDelegate

    private lateinit var mColorLayout: ViewGroup

    /**
     * Handles clicks on views registered with this fragment. Fast repeated taps are dropped, and
     * the rest are dispatched by view id; an id with no branch does nothing.
     */
    override fun invoke(v: View) {
        if (Views.isFastDoubleClick(v)) {
            return
        }
        when (v.id) {
            R.id.bold -> clickTextBold()
            R.id.font -> clickTextFontMore()
            R.id.more -> clickTextColorMore()
        }
    }

    override fun initPresenter() = WriteSetupFontPresenter()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws if the fragment is hosted by anything other than a WriteSetupDialog. This runs
        // before initRealView, which hands mAction to the font delegate and uses it in every
        // listener.
        mAction = (parentFragment as WriteSetupDialog).writeChapterAction
    }

    override fun initRealView(placeholderView: ViewGroup, realView: View) {
        realView.findViewById<ViewGroup>(R.id.bold).run {
            setOnClickListener(this@WriteSetupFontFragment)
            // The row is the click target; its second child is the switch, which only displays the
            // state.
            mBoldView = getChildAt(1) as SwitchButton
            mBoldView.setChecked(WriteSetup.editTextBold)
        }

        // 字号
        val sizeLabels = ArrayList<String>(20)
        // Labels "1" to "20", so the label at index i is the size i + 1.
        for (i in 1..20) {
            sizeLabels.add(i.toString())
        }
        mSeekView = realView.findViewById(R.id.seek)
        // Progress is zero-based while sizes run from 1 to 20, so a stored size of 14 becomes
        // progress 13, and sizeLabels[13] is "14".
        mSeekView.setProgress(WriteSetup.editTextSize - 1) // 先设置数据再监听
        // The seek bar shows the label for each progress, such as "14" at progress 13.
        mSeekView.setSeekBarTextCreater { sizeLabels[it] }
        mSeekView.setOnSeekBarChangeListener(object : RangeSeekBar.SimpleSeekBarChangeListener() {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // sizeLabels[progress] is progress + 1 as text: progress 0 stores size 1 and progress 19
                // stores size 20. A progress outside 0..19 would throw here.
                WriteSetup.updateEditTextSize(sizeLabels[progress].toInt())
                mAction.updateEditTextSize()
            }
        })

        mAllFontView = realView.findViewById(R.id.font)
        mAllFontView.setOnClickListener(this)
        mAdapter = FAdapter()
        // The delegate gets this fragment as its WriteSetupFontAction and the chapter action for
        // font changes.
        mDelegate = WriteTextFontDelegate(this, mAction)
        mAdapter.register(WriteFontDto::class.java, mDelegate)
        realView.findViewById<RecyclerView>(R.id.rv).run {
            // With no item animator, a full refresh redraws the list without change animations.
            setItemAnimator(null)
            setLayoutManager(LinearLayoutManager(this@WriteSetupFontFragment.context, RecyclerView.HORIZONTAL, false))
            adapter = mAdapter
        }

        // 颜色
        val mainTextColors = resources.getStringArray(R.array.write_edit_text_color_main)
        mColorLayout = realView.findViewById<ViewGroup>(R.id.color).apply {
            background = DrawableKit.border(SizeKit.dp4, SkinManager.getColor(requireContext(), R.color._line1))
        }
        // The first six children are preset swatches, tagged with their colour string, so the
        // colour array needs at least six entries. Index 6 gets no listener, and later children go
        // to invoke.
        for (i in 0 until mColorLayout.childCount) {
            val swatch = mColorLayout.getChildAt(i)
            if (i < 6) {
                swatch.tag = mainTextColors[i]
                swatch.background = DrawableKit.bg(SizeKit.dp20, mainTextColors[i])
                swatch.setOnClickListener(OnSelectTextColorListener())
                if (i == 0) {
                    // isSelected here only picks the check icon variant. The first swatch gets the
                    // plain chosen icon and the others the black one, whichever colour is current.
                    swatch.isSelected = true // 第一个默认选中
                }
                // If no preset equals the stored colour, no swatch is marked and
                // mSelectTextColorView stays null.
                if (mainTextColors[i] == WriteSetup.editTextColor) {
                    if (i == 0) {
                        (swatch as ImageView).setImageResource(R.drawable._icon_color_chosen)
                    } else {
                        (swatch as ImageView).setImageResource(R.drawable._icon_color_chosen_black)
                    }
                    mSelectTextColorView = swatch
                }
            } else if (i != 6) { // 跳过下标为6的子视图
                swatch.setOnClickListener(this)
            }
        }

        // 下划线
        realView.findViewById<ViewGroup>(R.id.line).run {
            for (i in 0 until childCount) {
                val layout = getChildAt(i)
                // Tags run from 1 to childCount, which leaves 0 free to mean no underline.
                layout.tag = i + 1
                layout.setOnClickListener(OnSelectUnderlineStyleListener())
                layout.isSelected = WriteSetup.editUnderline == i + 1
                if (layout.isSelected) {
                    mLastSelectLine = layout
                }
            }
        }

        realView.post {
            // Posting the request lets the view finish setting up before the presenter answers
            // through showTextFont.
            mPresenter.getTextFont()
        }
    }

    override fun showTextFont(dto: List<WriteFontDto>) {
        // The entry for all fonts appears only once a font list has arrived.
        Views.visible(mAllFontView)
        mAdapter.setList(dto)
        mAdapter.notifyDataSetChanged()
    }

    // 加粗
    private fun clickTextBold() {
        // The new value comes from the switch's current state, and the switch then follows the
        // stored value, so the two stay matched.
        WriteSetup.updateEditTextBold(!mBoldView.isChecked)
        mBoldView.switchCheck(WriteSetup.editTextBold)
        mAction.updateEditTextFont()
    }

    // 更多字体
    private fun clickTextFontMore() {
        val dialog = WriteSetupFontAllDialog.newInstance()
                .setDialogResult { code: Int, args: Any? ->
                    if (code == 1) {
                        // Result code 1 reloads each listed font's file path by name and refreshes
                        // the selection. Other codes change nothing.
                        for (dto in mAdapter.get()) {
                            dto.filepath = WriteFont.getFontPath(dto.name)
                        }
                        mDelegate.updateSelect()
                    }
                }
        dialog.show(requireParentFragment().childFragmentManager)
    }

    // 更多颜色
    private fun clickTextColorMore() {
        var dialog = WriteSetupFontColorDialog.newInstance()
        dialog.setDialogResult { code, args ->
            if (code == 1) {
                // 取消自定义颜色选中
                mSelectTextColorView?.run {
                    setImageDrawable(null)
                }
                // Clearing the reference keeps the next swatch tap from clearing an icon that is
                // no longer shown.
                mSelectTextColorView = null
            }
        }
        dialog.show(requireParentFragment().childFragmentManager)
    }

    /**
     * The underline row currently highlighted, or null when none was found at setup.
     */
    private var mLastSelectLine: View? = null
    /**
     * The preset swatch that shows the check icon, or null when the colour is custom or matches no
     * preset.
     */
    private var mSelectTextColorView: ImageView? = null

    private inner class OnSelectTextColorListener : View.OnClickListener {
        /**
         * Clears the old check icon, marks the tapped swatch and stores its tag as the colour.
         * Tapping the marked swatch again simply marks it once more.
         */
        override fun onClick(v: View) {
            mSelectTextColorView?.run {
                setImageDrawable(null)
            }
            if (v.isSelected) {
                (v as ImageView).setImageResource(R.drawable._icon_color_chosen)
            } else {
                (v as ImageView).setImageResource(R.drawable._icon_color_chosen_black)
            }
            mSelectTextColorView = v
            WriteSetup.updateEditTextColor(mSelectTextColorView.run { this!!.tag } as String)
            mAction.updateEditTextColor()
        }
    }

    private inner class OnSelectUnderlineStyleListener : View.OnClickListener {
        override fun onClick(view: View) {
            // For example, with underline 2 stored, tapping row 2 stores 0 and leaves no row
            // highlighted. Tapping it again stores 2 and highlights it.
            val which = view.tag as Int
            mLastSelectLine?.run {
                isSelected = false
            }
            if (which == WriteSetup.editUnderline) {
                // 重复点击取消下划线
                WriteSetup.updateEditUnderline(0)
            } else {
                WriteSetup.updateEditUnderline(which)
                // 选中
                view.isSelected = true
                mLastSelectLine = view
            }
            mAction.updateEditUnderline()
        }
    }

    /**
     * Layout inflated for this fragment's content.
     */
    override fun layoutResId() = R.layout.fragment_write_setup_font
}
