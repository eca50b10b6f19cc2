/*
 * Binds a folder row that shows its name and note count, and forwards taps to
 * NotebookListCallback.onClickFolder. Subclasses can add views through onViewHolderCreated, which
 * runs right after each holder is built. Partial refreshes carry Diffs.Payload objects whose keys
 * name the fields to redraw, so only the changed text view is set.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.NotebookFolderVo
import com.weldalin.mogu.mvp.view.notebook.common.NotebookListCallback
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.diff.Diffs

/**
 * 笔记簿文件夹的适配器
 */
open class NotebookFolderDelegate(val callback: NotebookListCallback)
    : ItemViewDelegate<NotebookFolderVo, NotebookFolderDelegate.ViewHolder>() {

    public override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.item_notebook_folder, parent, false)
        val holder = ViewHolder(layout)
        // The hook runs before the first bind, so any views a subclass adds exist by the time
        // onBindViewHolder is called.
        onViewHolderCreated(context, holder)
        return holder
    }

    /**
     * ViewHolder创建完成点回调，可用于继承者添加其它控件显示
     */
    open fun onViewHolderCreated(context: Context, holder: ViewHolder) {
        // 什么也不用干
    }

    override fun onBindViewHolder(holder: ViewHolder, item: NotebookFolderVo) {
        holder.item = item
        holder.name()
        holder.count()
    }

    override fun onBindViewHolder(holder: ViewHolder, item: NotebookFolderVo, payloads: List<Any>) {
        // An empty payload list means a full refresh, which RecyclerView sends when no partial
        // change was posted.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            // The item is stored first so that name() and count() read the new data. Keys other
            // than name and count, and payloads that are not Diffs.Payload, are ignored.
            holder.item = item
            // 有可能会有多次差异化刷新
            for (payload in payloads) {
                if (payload is Diffs.Payload) {
                    for (key in payload.list()) {
                        when (key) {
                            "name" -> holder.name()
                            "count" -> holder.count()
                        }
                    }
                }
            }
        }
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener {
        lateinit var item: NotebookFolderVo

        lateinit var nameView: TextView
        lateinit var countView: TextView

        init {
            // Child 0 must be the name TextView and child 1 the count TextView.
            val layoutItem = itemView as ViewGroup
            layoutItem.setOnClickListener(this)
            nameView = layoutItem.getChildAt(0) as TextView
            countView = layoutItem.getChildAt(1) as TextView
        }

        override fun onClick(v: View) {
            if (Views.isFastDoubleClick(v)) return
            callback.onClickFolder(item)
        }

        fun name() {
            nameView.text = item.name
        }

        fun count() {
            countView.text = item.count.toString()
        }
    }
}
