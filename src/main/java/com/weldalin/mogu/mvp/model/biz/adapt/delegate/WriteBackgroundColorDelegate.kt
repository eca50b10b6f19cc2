/*
 * Renders a row of colour swatches, one per colour string, and keeps one selected colour in
 * mSelectTextColor, which every view holder shares and which starts from the stored setting.
 * Binding draws the swatch and shows a check mark only on the row matching that colour. A click on
 * an unselected swatch moves the selection and rebinds the old and new rows. It then saves the
 * colour through WriteSetup and notifies both actions. cancelSelected clears the selection and
 * redraws the old row but leaves the stored setting unchanged.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.weldalin.mogu.R
import com.weldalin.mogu.data.doo.WriteSetup
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteChapterAction
import com.weldalin.mogu.mvp.view.bookshelf.write.setup.WriteSetupBackgroundAction
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit

class WriteBackgroundColorDelegate(
    val action: WriteChapterAction,
    val actionBackground: WriteSetupBackgroundAction
) : ContextDelegate<String, WriteBackgroundColorDelegate.ViewHolder>() {
    /**
     * An empty string means nothing is selected, and a null stored colour becomes that empty
     * string.
     */
    private var mSelectTextColor = WriteSetup.getEditBackgroundColor() ?: ""

    fun cancelSelected() {
        if (mSelectTextColor != "") {
            // The position is looked up before the selection is cleared, because the old colour is
            // needed to find the row to redraw. With -1, no row is refreshed.
            val position = itemAdapter.indexOf(mSelectTextColor)
            mSelectTextColor = ""
            if (position > -1) {
                adapter.notifyItemChanged(position)
            }
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_background_color, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: String) {
        holder.item = item
        // Only the exact string "#FFFFFF" gets a bordered drawable using the control background
        // colour. Lower-case "#ffffff" or any other colour takes the plain rounded fill.
        if (item == "#FFFFFF")
            holder.colorView.background = DrawableKit.border(SizeKit.dp20, Skins.color(R.color._controlBg), Color.parseColor(item))
        else
            holder.colorView.background = DrawableKit.bg(SizeKit.dp20, item)
        // Holders are recycled, so the check image is cleared explicitly whenever this row is not
        // the selected colour.
        if (mSelectTextColor == item) {
            holder.colorView.setImageResource(R.drawable._icon_color_chosen_black)
        } else {
            holder.colorView.setImageDrawable(null)
        }
        // Only the first row gets dp10 of left padding. The else branch resets it so a recycled
        // holder that was once first does not keep the padding.
        if (holder.adapterPosition == 0) {
            holder.itemView.setPadding(SizeKit.dp10, 0, 0, 0)
        } else {
            holder.itemView.setPadding(0, 0, 0, 0)
        }
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener {
        lateinit var item: String
        val colorView: ImageView

        init {
            // The inflated root must be a ViewGroup whose first child is an ImageView, or this
            // cast throws ClassCastException.
            colorView = (itemView as ViewGroup).getChildAt(0) as ImageView
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (mSelectTextColor != item) {
                // The old position is found before mSelectTextColor changes, so both the previous
                // and the new row are rebound. The colour is saved before either action is called.
                val position = adapter.items.indexOf(mSelectTextColor)
                mSelectTextColor = item
                if (position > -1) {
                    adapter.notifyItemChanged(position)
                }
                adapter.notifyItemChanged(adapterPosition)
                WriteSetup.setEditBackgroundColor(item)
                action.updateEditBackground()
                actionBackground.onSelectBackgroundColor()
            }
        }
    }
}
