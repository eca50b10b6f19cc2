/*
 * A bottom sheet that lists text colours in a six-column grid, taken from a string array resource.
 * The list is built with FAdapter, and each entry is drawn by WriteTextColorDelegate. That
 * delegate receives this dialog and the editor's WriteChapterAction, obtained through the parent
 * setup dialog. The dialog must be a child of WriteSetupDialog, because onAttach casts its parent
 * to that class. Back dismisses only this picker, while close asks the parent to close the whole
 * setup sheet.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.setup

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseDialog
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.WriteTextColorDelegate
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views

/**
 * 写作字体颜色
 */
class WriteSetupFontColorDialog :
    BaseDialog<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(),
    View.OnClickListener,
    BaseView<Any> {

    private lateinit var mAction: WriteSetupAction

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast targets the concrete WriteSetupDialog, so any other parent, even one
        // implementing WriteSetupAction, throws ClassCastException.
        mAction = parentFragment as WriteSetupDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notSaveInstanceState(savedInstanceState)
    }

    override fun getAnim() = R.style.DialogAnimation_FromBottom

    override fun getTheme() = R.style.DialogNotDim

    override fun layoutResId() = R.layout.dialog_write_setup_font_color

    override fun initView(context: Context, view: View) {
        view.findViewById<View>(R.id.group).run {
            // 竖屏时留出顶部间距
            val lp = layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin = if (Views.isPortrait(context)) SizeKit.dp2px(188F) else 0

            val c = Skins.color(R.color._dialogLightBg)
            background = DrawableKit.bg(SizeKit.dp16, SizeKit.dp16, 0, 0, c)
            findViewById<View>(R.id.back).setOnClickListener(this@WriteSetupFontColorDialog)
            findViewById<View>(R.id.close).setOnClickListener(this@WriteSetupFontColorDialog)
        }

        // Each string in the array becomes one grid cell; for example, 12 entries fill two rows of
        // six.
        val colors = resources.getStringArray(R.array.write_edit_text_color_all).toList()
        val adapter = FAdapter<String>(colors).apply {
            // Read after onAttach has run, so mAction is already set at this point.
            val second = mAction.writeChapterAction
            register(String::class.java, WriteTextColorDelegate(this@WriteSetupFontColorDialog, second))
        }

        val rv = view.findViewById<RecyclerView>(R.id.rv).apply {
            // With no item animator, updated cells redraw without change animations.
            itemAnimator = null
            layoutManager = GridLayoutManager(context, 6)
        }
        rv.adapter = adapter
    }

    override fun onClick(v: View) {
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.back -> dismissAllowingStateLoss()
            // Closes the parent sheet, which also removes this child dialog along with it.
            R.id.close -> mAction.close()
        }
    }

    companion object {

        fun newInstance() = WriteSetupFontColorDialog()
    }
}
