/*
 * Shows each symbol string as a tappable text cell in the writing input. A tap inserts that symbol
 * through the chapter action.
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
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteChapterAction

/// 写作输入-符号
class WriteSymbolDelegate(
        val action: WriteChapterAction
) : ItemViewDelegate<String, WriteSymbolDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_write_symbol, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: String) {
        holder.item = item
        holder.valueView.text = item
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        lateinit var item: String
        var valueView: TextView

        init {
            // The inflated layout root must itself be the TextView; the cast throws otherwise.
            valueView = itemView as TextView
            valueView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // The second argument depends only on length: a two-character symbol passes -1, and
            // any other length, such as 1 or 3, passes null. How the value is used is up to
            // insertText.
            action.insertText(item, if (item.length == 2) -1 else null)
        }
    }
}
