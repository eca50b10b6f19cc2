/*
 * Bottom-sheet dialog that lists the note colours from a string resource as round swatches. The
 * current colour gets a check icon on top. Each swatch carries its colour string in its tag. A tap
 * reports that string through onSelectColor and closes the dialog. The close button just
 * dismisses.
 */
package com.weldalin.mogu.mvp.view.notebook

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseDialog
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views

/**
 * 通用 - 笔记配色选择
 *
 */
class NoteStyleSelectorDialog(
    private val mSelectColor: String,
    private val onSelectColor: (color: String) -> Unit,
) :
    BaseDialog<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(),
    View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notSaveInstanceState(savedInstanceState)
    }

    override fun layoutResId(): Int {
        return R.layout.dialog_note_style_selector
    }

    override fun getAnim(): Int {
        return R.style.DialogAnimation_FromBottom
    }

    override fun initView(context: Context, view: View) {
        view.findViewById<View>(R.id.close).setOnClickListener(this)
        val fontColors = resources.getStringArray(R.array.note_style_color)
        val group = view.findViewById<ViewGroup>(R.id.list)

        fontColors.forEachIndexed { i, color ->
            /**
             * 未选中时为 View
             * 选中时包进 FrameLayout 并叠加选中图标
             */
            val v = View(context)
            v.id = R.id.color
            v.tag = color
            // Color.parseColor throws IllegalArgumentException if an array entry is not a valid
            // colour string.
            v.background = DrawableKit.bg(SizeKit.dp20, Color.parseColor(color))
            v.setOnClickListener(this)
            val p = LinearLayout.LayoutParams(SizeKit.dp2px(40f), SizeKit.dp2px(40f))
            // when takes the first branch that matches. With a single colour, index 0 is also the
            // last one, so it gets only the 24dp left margin and no right margin.
            when (i) {
                0 -> p.leftMargin = SizeKit.dp2px(24f)
                fontColors.size - 1 -> {
                    p.leftMargin = SizeKit.dp18
                    p.rightMargin = SizeKit.dp2px(24f)
                }
                else -> p.leftMargin = SizeKit.dp18
            }

            // Exact string comparison: "#FFFFFF" will not mark "#ffffff".
            if (color == mSelectColor) {
                val fl = FrameLayout(context)
                val lp = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT)
                // The swatch keeps its id, tag and listener inside the frame, so tapping the
                // selected colour reports it again. The icon is added second, so it draws on top.
                fl.addView(v, lp)

                val icon = ImageView(context)
                icon.scaleType = ImageView.ScaleType.CENTER_INSIDE
                icon.setImageDrawable(Skins.drawable(R.drawable._icon_note_color_choose))
                fl.addView(icon, lp)
                group.addView(fl, p)
            } else {
                v.setOnClickListener(this)
                group.addView(v, p)
            }
        }
    }

    override fun onClick(v: View) {
        when {
            // Returns early so a fast repeat tap neither reports a colour nor dismisses.
            Views.isFastDoubleClick(v) -> { return }
            v.id == R.id.color -> { onSelectColor(v.tag as String) }
        }
        // Reached for both the close button and any swatch.
        dismissAllowingStateLoss()
    }
}
