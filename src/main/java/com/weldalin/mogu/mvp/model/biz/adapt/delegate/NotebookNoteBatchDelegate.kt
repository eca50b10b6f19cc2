/*
 * Reuses the note row of NotebookNoteDelegate for batch selection: it hides the more button, adds
 * a selection icon in the bottom-right corner and sends taps to NoteBatchAction. Selection is
 * shown through itemView.isSelected. A full bind sets it from action.isSelected, the selectAll and
 * clearAll payloads set it on partial binds, and a tap toggles it directly.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.NotebookNoteVo
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.notebook.NoteBatchAction
import com.weldalin.mogu.tool.util.SizeKit

/**
 * 笔记簿批量处理的适配器
 */
class NotebookNoteBatchDelegate(private val action: NoteBatchAction)
    : NotebookNoteDelegate(action), View.OnClickListener {

    override fun onViewHolderCreated(context: Context, holder: ViewHolder) {
        // 去掉更多编辑按钮
        holder.moreView.visibility = View.GONE
        // 添加右下角的选择框
        val iv = ImageView(context)
        // As a child of itemView, the icon receives the selected state that ViewGroup passes down
        // when itemView.isSelected changes.
        iv.setImageDrawable(Skins.drawable(R.drawable._selector_radio_border))
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.RIGHT or Gravity.BOTTOM
        params.rightMargin = SizeKit.dp12
        params.bottomMargin = SizeKit.dp12
        holder.itemView.tag = holder // 点击时通过tag取回holder
        (holder.itemView as ViewGroup).addView(iv, params)
        // setOnClickListener replaces any listener already on itemView, so in batch mode a tap
        // only toggles selection.
        holder.itemView.setOnClickListener(this)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: NotebookNoteVo) {
        super.onBindViewHolder(holder, item)
        holder.itemView.isSelected = action.isSelected(item)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: NotebookNoteVo, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            // The base delegate handles its own payloads first, and the string payloads then set
            // the selection of every bound row.
            super.onBindViewHolder(holder, item, payloads)
            for (payload in payloads) {
                if (payload == "selectAll") {
                    holder.itemView.isSelected = true
                } else if (payload == "clearAll") {
                    holder.itemView.isSelected = false
                }
            }
        }
    }

    override fun onClick(v: View) {
        val holder = v.tag as ViewHolder
        // 切换选中状态
        if (v.isSelected) {
            action.unSelect(holder.item)
            holder.itemView.isSelected = false
        } else {
            action.inSelect(holder.item)
            holder.itemView.isSelected = true
        }
    }
}
