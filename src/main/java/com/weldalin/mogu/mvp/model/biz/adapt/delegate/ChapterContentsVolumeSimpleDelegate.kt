/*
 * Shows one chapter-list volume row and expands or collapses it in place. Binding copies the
 * volume's name and expanded flag onto the row. A click inserts the volume's child entries into
 * the shared adapter list just below the row, or removes them, and then notifies the adapter.
 * Subclasses can change the freshly created holder through onViewHolderCreated before it is first
 * bound.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.ChapterContentsVolumeSimpleVo
import com.weldalin.mogu.tool.util.SizeKit

/**
 * Description:简单章节目录卷
 */
open class ChapterContentsVolumeSimpleDelegate: ContextDelegate<ChapterContentsVolumeSimpleVo, ChapterContentsVolumeSimpleDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_chapter_contents_volume_simple, parent, false)
        val holder = ViewHolder(view)
        onViewHolderCreated(context, holder)
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ChapterContentsVolumeSimpleVo) {
        holder.item = item
        holder.nameView.text = item.name
        // The row's selected state follows the expanded flag, so the layout can style an open
        // volume differently.
        holder.itemView.isSelected = item.isExpand
        // There is no animation on bind, so a recycled row jumps straight to the angle that
        // matches its data.
        holder.arrow(false)
    }

    open fun onViewHolderCreated(context: Context, holder: ViewHolder) {
        // no-op 子类
    }

    ///////////////////////////////////////////////////////////////////////////
    // View
    ///////////////////////////////////////////////////////////////////////////

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener {
        lateinit var item: ChapterContentsVolumeSimpleVo
        var arrowView: View = itemView.findViewById(R.id.arrow)
        var nameView: TextView = itemView.findViewById(R.id.name)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val adapter = itemAdapter<Any>()
            // Children sit directly after the volume row. If the volume is at 3 with two children,
            // they occupy 4 and 5.
            val position = adapterPosition + 1
            if (item.isExpand) {
                item.isExpand = false
                itemView.isSelected = false
                // Removing at the same index once per child shifts each next child into that slot.
                // This relies on the children still being contiguous and matching childs in count.
                for (ignore in item.childs) {
                    adapter.getList().removeAt(position)
                }
                adapter.notifyItemRangeRemoved(position, item.childs.size)
            } else {
                item.isExpand = true
                itemView.isSelected = true
                adapter.addList(position, item.childs)
                adapter.notifyItemRangeInserted(position, item.childs.size)
                // A positive argument asks whether the list can scroll further down. When it
                // cannot, the list jumps to the first inserted child.
                if (!(itemView.parent as RecyclerView).canScrollVertically(SizeKit.dp2px(72F))) {
                    // 重置位置让子章节在可视域里
                    (itemView.parent as RecyclerView).scrollToPosition(position)
                }
            }
            arrow(true)
        }

        /**
         * Expanded is 90 degrees and collapsed is 0. When animating, the arrow starts from the
         * opposite angle and turns over 400 ms.
         */
        fun arrow(anim: Boolean) {
            if (item.isExpand) {
                if (anim) {
                    arrowView.rotation = 0F
                    arrowView.animate().rotation(90F).setDuration(400).start()
                } else {
                    arrowView.rotation = 90F
                }
            } else {
                if (anim) {
                    arrowView.rotation = 90F
                    arrowView.animate().rotation(0F).setDuration(400).start()
                } else {
                    arrowView.rotation = 0F
                }
            }
        }
    }
}
