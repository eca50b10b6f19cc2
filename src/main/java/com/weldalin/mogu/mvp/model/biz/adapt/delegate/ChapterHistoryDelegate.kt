/*
 * Lists chapter history entries, each showing its creation time on two lines, and tracks one
 * selected entry. A click on a different entry stores its index, triggers a payload rebind of
 * every row, and reports the index to the action. Rows recolour their time by how their index
 * relates to the selection.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.weldalin.mogu.R
import com.weldalin.mogu.data.dto.ChapterHistoryDto
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.view.bookshelf.write.history.ChapterHistoryAction
import com.weldalin.mogu.tool.util.DateTimeUtil

/**
 * Description:章节历史
 */
class ChapterHistoryDelegate(val action: ChapterHistoryAction) :
        ContextDelegate<ChapterHistoryDto, ChapterHistoryDelegate.ViewHolder>() {

    /**
     * This index is shared by all holders and starts at 0, so the first entry begins selected.
     */
    private var mSelectPosition = 0

    /**
     * Entry indices are the adapter position minus one, so adapter position 1 is entry 0.
     */
    private fun adapterPosition(holder: ViewHolder) = holder.adapterPosition - 1

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_chapter_history, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ChapterHistoryDto) {
        holder.item = item
        holder.timeView.text = DateTimeUtil.string(item.createTime, "yyyy.MM.dd\nHH:mm:ss")
        holder.time()
    }

    /**
     * A non-empty payload only refreshes the colour and skips reformatting the time.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: ChapterHistoryDto, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            holder.item = item
            holder.time()
        }
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener {
        lateinit var item: ChapterHistoryDto
        /**
         * The time text must be the first child of the row layout.
         */
        val timeView: TextView = (itemView as ViewGroup).getChildAt(0) as TextView

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val position = adapterPosition(this)
            if (mSelectPosition != position) {
                mSelectPosition = position
                // Passing true as the payload sends every row through the colour-only branch.
                this@ChapterHistoryDelegate.adapter.notifyItemRangeChanged(0, this@ChapterHistoryDelegate.adapter.itemCount, true)

                action.selectChapterHistory(mSelectPosition)
            }
        }

        fun time() {
            // The selected entry gets the primary colour, the entry right after it gets the title
            // colour, and all others get the explain colour. For example, with selection 2, entry
            // 3 uses the title colour.
            timeView.setTextColor(when (adapterPosition(this)) {
                mSelectPosition -> SkinManager.getColor(context, R.color._primary)
                mSelectPosition + 1 -> SkinManager.getColor(context, R.color._title)
                else -> SkinManager.getColor(context, R.color._explain1)
            })
        }
    }
}
