/*
 * Makes the book card draggable for reordering: a long press on the card's inner group starts a
 * drag in the enclosing SwipeRecyclerView. It does nothing when the list's parent is any other
 * kind of view.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.os.Build
import android.view.View
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class OperateBookSortDelegate : OperateBookDelegate() {

    override fun onViewHolderCreated(context: Context, holder: ViewHolder) {
        holder.groupView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                // 滑动拖拽排版
                val parent = holder.itemView.parent
                if (parent is SwipeRecyclerView) {
                    // 拖起前去掉阴影颜色
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        holder.itemView.outlineSpotShadowColor = 0
                    }
                    // 开始拖拽了
                    parent.startDrag(holder)
                }
                // Returning true consumes the long press even when no drag was started.
                return true
            }
        })
    }
}
