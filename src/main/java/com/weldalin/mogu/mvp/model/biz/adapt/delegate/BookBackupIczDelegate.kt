/*
 * Renders Icz backup entries as name-and-time rows, inflating the same item_book_backup_mz layout
 * that BookBackupMzDelegate uses. The holder registers itself as the row's click listener once
 * when it is created. Each bind stores the current entry on it, and a tap not rejected by
 * Views.isFastDoubleClick passes that entry to BookBackupAction.onClickIcz.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.BookBackupIczVo
import com.weldalin.mogu.mvp.view.bookshelf.backup.BookBackupAction
import com.weldalin.mogu.tool.util.Views

class BookBackupIczDelegate(val action: BookBackupAction) : ContextDelegate<BookBackupIczVo, BookBackupIczDelegate.ViewHolder>() {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_book_backup_mz, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: BookBackupIczVo) {
        holder.item = item
        holder.titleView.text = item.name
        holder.timeView.text = item.time
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener {
        /**
         * Set by onBindViewHolder. Reading it before the first bind throws
         * UninitializedPropertyAccessException.
         */
        lateinit var item: BookBackupIczVo
        var titleView: TextView
        var timeView: TextView

        init {
            itemView.setOnClickListener(this)
            titleView = itemView.findViewById(R.id.title)
            timeView = itemView.findViewById(R.id.time)
        }

        override fun onClick(v: View) {
            if (Views.isFastDoubleClick(v)) {
                return
            }
            action.onClickIcz(item)
        }
    }
}
