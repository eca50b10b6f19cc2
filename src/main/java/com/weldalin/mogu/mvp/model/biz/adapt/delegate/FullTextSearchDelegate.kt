/*
 * Shows one chapter hit from a full-text search: the chapter title, plus how many matches it
 * contains. A bind with payloads refreshes only the count text, so a changed count can be pushed
 * without rebinding the title. Tapping the row hands the item to
 * WriteFullTextSearchAction.onClickChapter.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.FullTextSearchVo
import com.weldalin.mogu.mvp.view.bookshelf.write.setup.WriteFullTextSearchAction
import com.weldalin.mogu.tool.util.Views

/**
 * 全文查找：章节结果
 */
class FullTextSearchDelegate(val action: WriteFullTextSearchAction)
    : ItemViewDelegate<FullTextSearchVo, FullTextSearchDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_full_text_search, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: FullTextSearchVo) {
        holder.item = item
        holder.titleView.text = item.title
        holder.count()
    }

    /**
     * With an empty payload list this falls back to a full bind. With any payload it refreshes
     * only the count, whatever the payload holds.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: FullTextSearchVo, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            // The item is replaced before count() runs, because count() reads the count from the
            // holder's item.
            holder.item = item
            holder.count()
        }
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener {

        lateinit var titleView: TextView

        lateinit var contentView: TextView
        init {
            // The title and count views are taken by child index, so the layout must keep the
            // title first and the count text second.
            val content = itemView as ViewGroup
            titleView = content.getChildAt(0) as TextView
            contentView = content.getChildAt(1) as TextView

            itemView.setOnClickListener(this)
        }

        lateinit var item: FullTextSearchVo


        override fun onClick(v: View) {
            if (Views.isFastDoubleClick(v)) return
            action.onClickChapter(item)
        }

        /**
         * For example, a count of 3 gives 含有查找内容：3处.
         */
        fun count() {
            contentView.text = "含有查找内容：${item.count}处"
        }
    }
}
