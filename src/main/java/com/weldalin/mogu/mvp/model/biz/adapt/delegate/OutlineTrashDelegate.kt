/*
 * Shows trashed outlines with title, time and a collapsible content preview, and offers restore or
 * permanent delete through a bottom menu. The delegate inflates item_outline_trash and lets
 * subclasses hook each new holder through onViewHolderCreated. On bind it fills the fixed fields,
 * then calls intro to reset expansion. The holder toggles between a three-line and an unlimited
 * preview on row taps, while the more button hands the bound item to the OutlineTrashAction.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.OutlineTrashVo
import com.weldalin.mogu.mvp.view.bookshelf.outline.OutlineTrashAction
import com.weldalin.mogu.mvp.view.dialog.BottomMenuDialog
import com.weldalin.mogu.tool.util.TextViewUtil
import com.weldalin.mogu.tool.util.Views

/**
 * 大纲回收站项
 */
open class OutlineTrashDelegate(val action: OutlineTrashAction) : ItemViewDelegate<OutlineTrashVo, OutlineTrashDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_outline_trash, parent, false)
        val holder = ViewHolder(view)
        // Called after the holder's views are looked up, so overrides can use them.
        onViewHolderCreated(context, holder)
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, item: OutlineTrashVo) {
        holder.item = item
        holder.titleView.text = item.title
        holder.timeView.text = item.timeStr
        holder.timeView.setTextColor(item.timeColor)
        holder.intro()
    }

    open fun onViewHolderCreated(context: Context, holder: ViewHolder) {}

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener, TextViewUtil.EllipsisCount.OnEllipsisListener {
        lateinit var item: OutlineTrashVo
        /**
         * Reset to collapsed on every bind, because holders are recycled between items.
         */
        var isExpand: Boolean = false
        var arrowView: View
        var titleView: TextView
        var contentView: TextView
        var timeView: TextView
        var moreView: ImageView

        init {
            itemView.setOnClickListener(this)
            arrowView = itemView.findViewById(R.id.arrow)
            titleView = itemView.findViewById(R.id.title)
            contentView = itemView.findViewById(R.id.content)
            TextViewUtil.EllipsisCount.watch(contentView, this)
            timeView = itemView.findViewById(R.id.time)
            moreView = itemView.findViewById(R.id.more)
            moreView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Rows with blank content do not toggle; such a tap matches neither branch and does
            // nothing.
            if (itemView == v && !item.content.isBlank()) {
                isExpand = !isExpand
                updateExpand()
            } else if (moreView == v) {
                if (Views.isFastDoubleClick(v)) return

                BottomMenuDialog.show(action.fragmentManager(), arrayOf(
                        BottomMenuDialog.MenuItem(R.id.recover, R.drawable._icon_outline_recovery, "恢复大纲"),
                        BottomMenuDialog.MenuItem(R.id.delete, R.drawable._icon_trash, "彻底删除")
                )) {
                    when (it.id) {
                        R.id.recover -> action.recoverOutline(item)
                        R.id.delete -> action.deleteOutline(item)
                    }
                }
            }
        }

        /**
         * updateExpand runs before the text is set, so a recycled holder that was expanded shows
         * the new content clamped to three lines.
         */
        fun intro() {
            isExpand = false
            updateExpand()
            contentView.text = item.content
        }

        fun updateExpand() {
            if (isExpand) {
                contentView.maxLines = Int.MAX_VALUE
            } else {
                contentView.maxLines = 3
            }
            Views.visibility(arrowView, isExpand)
        }

        /**
         * Only the collapsed state is recorded: the row's tag becomes true when the three-line
         * preview cuts text off. For example, ellipsisCount 5 gives true and 0 gives false.
         */
        override fun onEllipsisChange(ellipsisCount: Int) {
            if (!isExpand) {
                itemView.setTag(ellipsisCount > 0)
            }
        }
    }
}
