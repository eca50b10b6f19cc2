/*
 * Lets a long press on a row's group view start dragging that row inside its enclosing
 * SwipeRecyclerView. The parent delegate is constructed with null.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.graphics.Color
import android.os.Build
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * 支持排序的运营分类
 */
class OperateGroupSortDelegate : OperateGroupDelegate(null) {

    override fun onViewHolderCreated(context: Context, holder: ViewHolder) {
        holder.groupView.setOnLongClickListener {
            holder.itemView.apply {
                val parent = parent
                if (parent is SwipeRecyclerView) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        holder.itemView.outlineSpotShadowColor = Color.TRANSPARENT
                    }
                    parent.startDrag(holder)
                }
            }
            // Returning true consumes the long press.
            true
        }
    }
}
