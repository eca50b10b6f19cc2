/*
 * Shows the groups a book can be moved into and lets the user pick one through
 * BookMoveGroupAction. onBindViewHolder picks a look by groupId: -1 is the entry for moving into a
 * new group, 0 is the ungrouped shelf, and any other id is a named group. The radio mark is lit
 * when the row's groupId equals action.selectGroupId. A click on a row hands its stored item to
 * action.setSelectGroup unless that row is already marked.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.BookMoveGroup
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.view.bookshelf.book.BookMoveGroupAction
import com.weldalin.mogu.tool.util.Views

class BookMoveGroupDelegate(val action: BookMoveGroupAction) :
        ItemViewDelegate<BookMoveGroup, BookMoveGroupDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_book_move_group, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * Every branch sets the text colour and the radio state, because one holder can be recycled
     * between the three kinds of row.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: BookMoveGroup) {
        val context = holder.itemView.context
        holder.item = item
        when (item.groupId) {
            -1L -> { // 新建分组项
                holder.nameView.text = "移至新建分组"
                holder.nameView.setTextColor(SkinManager.getColor(context, R.color._primary))
                holder.radioView.visibility = View.GONE
                // The new-group row is never marked as selected, so a click on it always reaches
                // setSelectGroup.
                holder.radioView.isSelected = false
            }
            0L -> {
                holder.nameView.setTextColor(SkinManager.getColor(context, R.color._title))
                val name = "书架（不分组）"
                val spannable = SpannableStringBuilder(name)
                // The 7-character name runs from index 0 to 6, and the span covers 2 to 6. So only
                // the bracketed "（不分组）" takes the explain colour, while "书架" keeps the title
                // colour.
                spannable.setSpan(ForegroundColorSpan(SkinManager.getColor(context, R.color._explain1)), 2, 7,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.nameView.text = spannable
                holder.radioView.visibility = View.VISIBLE
                holder.radioView.isSelected = action.selectGroupId == item.groupId
            }
            else -> {
                holder.nameView.setTextColor(SkinManager.getColor(context, R.color._title))
                holder.nameView.text = item.name
                holder.radioView.visibility = View.VISIBLE
                holder.radioView.isSelected = action.selectGroupId == item.groupId
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var nameView: TextView
        var radioView: ImageView
        lateinit var item: BookMoveGroup

        init {
            (itemView as ViewGroup).setOnClickListener(this)
            nameView = itemView.getChildAt(0) as TextView
            radioView = itemView.getChildAt(1) as ImageView
        }

        override fun onClick(v: View) {
            // Clicks that Views.isFastDoubleClick flags are dropped.
            if (Views.isFastDoubleClick(v)) {
                return
            }
            // Tapping the group that is already selected does nothing.
            if (!radioView.isSelected) {
                action.setSelectGroup(item)
            }
        }
    }
}
