/*
 * Binds OutlineSortVo items to item_outline_sort rows for a drag-to-reorder list. Each holder
 * keeps its bound item and title. It also registers itself as the touch listener of the row's
 * first child, so pressing that child starts a drag at once instead of after a long press.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.OutlineSortVo
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * 大纲排序
 */
open class OutlineSortDelegate : ItemViewDelegate<OutlineSortVo, OutlineSortDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_outline_sort, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: OutlineSortVo) {
        holder.item = item
        holder.titleView.text = item.title
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnTouchListener {
        lateinit var item: OutlineSortVo
        var titleView: TextView

        init {
            (itemView as ViewGroup).apply {
                // The labelled receiver is needed because inside apply, this refers to the
                // ViewGroup rather than the holder.
                getChildAt(0).setOnTouchListener(this@ViewHolder)
            }
            titleView = itemView.findViewById(R.id.title)
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                itemView.apply {
                    // The row's parent is only a SwipeRecyclerView while attached; for any other
                    // parent the press does nothing.
                    val parent = parent
                    if (parent is SwipeRecyclerView) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            // On API 28 and up the spot shadow is made transparent before
                            // dragging; the property is not available below that level.
                            itemView.outlineSpotShadowColor = Color.TRANSPARENT
                        }
                        parent.startDrag(this@ViewHolder)
                    }
                }
            }
            // Every touch event on the handle is consumed, not only the down press.
            return true
        }
    }
}
