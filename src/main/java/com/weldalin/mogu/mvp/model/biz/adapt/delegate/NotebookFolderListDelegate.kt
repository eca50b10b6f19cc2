/*
 * Shows a whole folder list as one row that holds its own vertical RecyclerView. Each holder
 * builds a FAdapter with a NotebookFolderDelegate that shares this delegate's callback, so folder
 * taps reach the same NotebookListCallback. Each bind hands item.list to that nested adapter.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.NotebookFolderListVo
import com.weldalin.mogu.data.vo.NotebookFolderVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.view.notebook.common.NotebookListCallback

/**
 * 笔记簿文件夹列表的适配器
 */
open class NotebookFolderListDelegate(val callback: NotebookListCallback)
    : ItemViewDelegate<NotebookFolderListVo, NotebookFolderListDelegate.ViewHolder>() {

    public override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.item_notebook_folder_list, parent, false)
        val holder = ViewHolder(layout)
        onViewHolderCreated(context, holder)
        return holder
    }

    /**
     * ViewHolder创建完成点回调，可用于继承者添加其它控件显示
     */
    open fun onViewHolderCreated(context: Context, holder: ViewHolder) {
        // 什么也不用干
    }

    override fun onBindViewHolder(holder: ViewHolder, item: NotebookFolderListVo) {
        holder.item = item
        holder.adapter.setListNotify(item.list)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: NotebookFolderListVo, payloads: List<Any>) {
        // 更新全部
        onBindViewHolder(holder, item)
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView) {
        lateinit var item: NotebookFolderListVo

        lateinit var rv: RecyclerView
        lateinit var adapter: FAdapter<NotebookFolderVo>

        init {
            val layout = itemView as ViewGroup
            // The inflated layout must have the RecyclerView as child 0.
            rv = layout.getChildAt(0) as RecyclerView
            // Each holder owns its adapter and layout manager. They are created once here and
            // reused on every rebind through setListNotify.
            adapter = FAdapter<NotebookFolderVo>().apply {
                register(NotebookFolderVo::class.java, NotebookFolderDelegate(callback))
            }
            rv.layoutManager = LinearLayoutManager(context)
            rv.adapter = adapter
        }
    }
}
