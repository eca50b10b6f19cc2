/*
 * Shows a list of hex colour strings as round swatches and lets the user pick one as the editor
 * text colour. The delegate keeps the current choice, which starts from WriteSetup.editTextColor.
 * Binding draws each swatch and puts a check icon on the chosen one. A click on a swatch that is
 * not chosen moves the choice, redraws the old and new rows, saves the colour through WriteSetup,
 * tells the chapter action to refresh, and sets the dialog result to 1.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.data.doo.WriteSetup
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteChapterAction
import com.weldalin.mogu.mvp.view.bookshelf.write.setup.WriteSetupFontColorDialog
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit

/**
 * 书籍编辑页 - 字体颜色列表项代理
 */
class WriteTextColorDelegate(
    val dialog: WriteSetupFontColorDialog,
    val action: WriteChapterAction
) : ViewDelegate<String, WriteTextColorDelegate.View>() {
    /**
     * One value for every row, since View is an inner class that reads and writes it.
     */
    private var mSelectTextColor = WriteSetup.editTextColor

    override fun onBindView(view: View, item: String) {
        view.item = item
        // The match is exact, so "#ffffff" in lower case takes the plain background branch.
        if (item == "#FFFFFF") {
            view.colorView.background = DrawableKit.border(
                SizeKit.dp20,
                Color.parseColor("#FFE9EDF2"),
                Color.parseColor(item)
            )
        } else {
            view.colorView.background = DrawableKit.bg(SizeKit.dp20, item)
        }
        if (mSelectTextColor == item) {
            view.colorView.setImageResource(R.drawable._icon_color_chosen_black)
        } else {
            view.colorView.setImageDrawable(null)
        }
    }

    override fun onCreateView(context: Context): View {
        return View(context)
    }

    inner class View(context: Context) : FrameLayout(context), android.view.View.OnClickListener {
        lateinit var item:String
        val colorView = ImageView(context)

        init {
            layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    SizeKit.dp2px(48f)
            )
            addView(colorView, FrameLayout.LayoutParams(
                    SizeKit.dp2px(28f),
                    SizeKit.dp2px(28f)
            ).apply {
                gravity = Gravity.CENTER
                topMargin = SizeKit.dp10
                bottomMargin = SizeKit.dp10
            })

            setOnClickListener(this)
        }

        override fun onClick(v: android.view.View) {
            // A click on the swatch that is already chosen does nothing, so the dialog result
            // stays unset.
            if (mSelectTextColor != item) {
                // The old row must be redrawn to lose its check icon. If the old colour is not in
                // the list, indexOf gives -1 and only the clicked row is refreshed.
                val oldIndex = adapter.items.indexOf(mSelectTextColor)
                mSelectTextColor = item
                if (oldIndex > -1) {
                    adapter.notifyItemChanged(oldIndex)
                }
                adapter.notifyItemChanged(this.bindingAdapterPosition)

                WriteSetup.updateEditTextColor(item)
                action.updateEditTextColor()
                dialog.setResult(1)
            }
        }
    }
}
