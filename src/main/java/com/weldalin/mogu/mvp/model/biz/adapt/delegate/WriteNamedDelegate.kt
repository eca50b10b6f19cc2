/*
 * Shows each name string as a rounded, skin-coloured text chip in a list, and tapping a chip
 * copies that string to the clipboard and reports success through the ToastAction given to the
 * delegate. Binding stores the string on the holder, so the click copies the value last bound and
 * not whatever the TextView happens to display.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.weldalin.mogu.R
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.action.ToastAction
import com.weldalin.mogu.tool.util.ClipboardKit
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit

/**
 * 命名复制
 */
class WriteNamedDelegate(val action: ToastAction) : ContextDelegate<String, WriteNamedDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): WriteNamedDelegate.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_write_named, parent, false))
    }

    override fun onBindViewHolder(holder: WriteNamedDelegate.ViewHolder, item: String) {
        holder.item = item
        holder.contentView.text = item
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener {
        lateinit var item: String

        /**
         * The item layout's root must itself be a TextView because the item view is cast directly,
         * and any other root type throws when the holder is built.
         */
        val contentView: TextView = itemView as TextView

        init {
            contentView.setOnClickListener(this)
            contentView.background = DrawableKit.bg(SizeKit.dp4, Skins.background2)
        }

        override fun onClick(v: View) {
            ClipboardKit.copyText(item)
            action.showSuccess("复制成功")
        }
    }
}
