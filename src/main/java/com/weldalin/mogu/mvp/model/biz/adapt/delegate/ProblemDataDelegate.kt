/*
 * Lists detected data problems with name, title and content, letting the user copy the title or
 * content or remove the entry. onBindViewHolder fills the texts and stores the item. The holder
 * wires its clicks once in init, and onClick forwards copy results and removals to the
 * RepairDataAction.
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
import com.weldalin.mogu.data.vo.ProblemDataVo
import com.weldalin.mogu.mvp.view.zone.setup.RepairDataAction
import com.weldalin.mogu.tool.util.ClipboardKit
import com.weldalin.mogu.tool.util.Views

/**
 * 修正数据问题
 */
class ProblemDataDelegate(val action: RepairDataAction) : ItemViewDelegate<ProblemDataVo, ProblemDataDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_problem_data, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ProblemDataVo) {
        holder.item = item
        holder.nameView.text = item.name
        // The label prefixes are display-only; the copy actions below put the raw item.title and
        // item.content on the clipboard.
        holder.titleView.text = "标题:${item.title}"
        holder.contentView.text = "内容:${item.content}"
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        lateinit var item: ProblemDataVo
        var nameView: TextView
        var titleView: TextView
        var contentView: TextView

        init {
            nameView = itemView.findViewById(R.id.name)
            // The title and content containers each hold the text at child 0 and a clickable view
            // at child 1; the casts fail if that layout order changes.
            itemView.findViewById<ViewGroup>(R.id.title).apply {
                titleView = getChildAt(0) as TextView
                (getChildAt(1) as TextView).setOnClickListener(this@ViewHolder)
            }
            itemView.findViewById<ViewGroup>(R.id.content).apply {
                contentView = getChildAt(0) as TextView
                (getChildAt(1) as TextView).setOnClickListener(this@ViewHolder)
            }
            itemView.findViewById<View>(R.id.remove).setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Repeated taps that Views.isFastDoubleClick flags are dropped before any copy or
            // removal.
            if (Views.isFastDoubleClick(v)) return

            // Branches match on the clicked view's id, so an id not listed here is ignored.
            when (v.id) {
                R.id.title -> {
                    ClipboardKit.copyText(item.title)
                    action.showSuccess("复制成功")
                }
                R.id.content -> {
                    ClipboardKit.copyText(item.content)
                    action.showSuccess("复制成功")
                }
                R.id.remove -> {
                    action.removeProblemData(item)
                }
            }
        }
    }
}
