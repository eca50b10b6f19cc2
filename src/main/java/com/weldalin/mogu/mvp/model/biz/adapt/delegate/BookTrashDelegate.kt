/*
 * Shows each BookTrashPov entry of the bookshelf recycle bin with its cover, name, words text and
 * time, and opens that entry's operations through BookTrashAction. Binding stores the item on the
 * holder and copies its fields into views found by id. The holder then passes the stored item on
 * when its more button is clicked.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.data.pov.BookTrashPov
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.view.bookshelf.trash.BookTrashAction
import com.weldalin.mogu.tool.util.Views

/**
 * 书仓回收站
 */
class BookTrashDelegate(val action: BookTrashAction) :
        ItemViewDelegate<BookTrashPov, BookTrashDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val itemView = inflater.inflate(R.layout.item_book_trash, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: BookTrashPov) {
        holder.item = item
        // The cover loads through ImageLoader.normal with the holder's context. The time text
        // takes the colour carried by the item rather than a fixed one.
        ImageLoader.normal(holder.itemView.context, holder.coverView, item.cover)
        holder.nameView.text = item.name
        holder.wordsView.text = item.words
        holder.timeView.text = item.timeStr
        holder.timeView.setTextColor(item.timeColor)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var coverView: ImageView = itemView.findViewById(R.id.cover)
        var nameView: TextView = itemView.findViewById(R.id.name)
        var wordsView: TextView = itemView.findViewById(R.id.words)
        var timeView: TextView = itemView.findViewById(R.id.time)
        lateinit var item: BookTrashPov

        init {
            // Only the more button gets a click listener here.
            itemView.findViewById<View>(R.id.more).setOnClickListener(this)
        }

        /**
         * Fast repeat clicks flagged by Views.isFastDoubleClick are ignored. Any other click
         * passes on the item from the latest bind, so the operations act on the entry this row
         * currently shows.
         */
        override fun onClick(v: View) {
            if (Views.isFastDoubleClick(v)) {
                return
            }
            action.showBookTrashOperate(item)
        }
    }
}
