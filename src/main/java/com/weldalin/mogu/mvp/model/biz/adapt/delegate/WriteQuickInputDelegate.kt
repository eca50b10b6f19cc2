/*
 * Lists quick-input snippets as bordered, rounded chips, and tapping a chip passes its string to
 * WriteChapterAction.insertText. The bound string is kept on the holder, so a click inserts
 * exactly the value last bound. The chip border and fill come from the current skin and are set
 * once, when the holder is created.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteChapterAction
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit

/**
 * 快捷输入器
 */
class WriteQuickInputDelegate(val action: WriteChapterAction) : ItemViewDelegate<String, WriteQuickInputDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): WriteQuickInputDelegate.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_write_quick_input, parent, false))
    }

    override fun onBindViewHolder(holder: WriteQuickInputDelegate.ViewHolder, item: String) {
        holder.item = item
        holder.valueView.text = item
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        lateinit var item: String

        var valueView: TextView
        init {
            // The item layout's root must be a TextView because it is cast directly, and another
            // root type fails with a ClassCastException when the holder is built.
            valueView = itemView as TextView
            valueView.background = DrawableKit.border(
                    SizeKit.dp14,
                    Skins.color(R.color._controlBg),
                    Skins.background1)
            valueView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Inserting text is left entirely to the action, and this delegate neither tracks nor
            // changes the item after the click.
            action.insertText(item)
        }
    }
}
