/*
 * Renders backup directory entries as list rows. onCreateViewHolder inflates the directory row
 * layout. onBindViewHolder copies the entry's name, item count and time into the row and stores
 * the entry on the holder. A tap that Views.isFastDoubleClick does not reject hands that stored
 * entry to the BookBackupAction passed in, through onClickDirectory.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.BookBackupDirectoryVo
import com.weldalin.mogu.mvp.view.bookshelf.backup.BookBackupAction
import com.weldalin.mogu.tool.util.Views

/**
 * 自动备份目录
 */
class BookBackupDirectoryDelegate(val action: BookBackupAction) : ContextDelegate<BookBackupDirectoryVo, BookBackupDirectoryDelegate.ViewHolder>() {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_book_backup_directory, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: BookBackupDirectoryVo) {
        // Stored because the click listener is set once per holder. A recycled row must report the
        // entry it currently shows, not the one it was created for.
        holder.item = item
        holder.titleView.text = item.name
        holder.countView.text = item.count
        holder.timeView.text = item.time
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener {
        lateinit var item: BookBackupDirectoryVo
        var titleView: TextView
        var countView: TextView
        var timeView: TextView

        init {
            itemView.setOnClickListener(this)
            titleView = itemView.findViewById(R.id.title)
            countView = itemView.findViewById(R.id.count)
            timeView = itemView.findViewById(R.id.time)
        }

        override fun onClick(v: View) {
            // Returns early when Views.isFastDoubleClick returns true, so a repeated tap does not
            // call the action again.
            if (Views.isFastDoubleClick(v)) {
                return
            }
            action.onClickDirectory(item)
        }
    }
}
