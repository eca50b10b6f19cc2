/*
 * Turns the chapter row into a row for sorting. The sync status display is switched off, and each
 * new holder gets a drag handle on its right edge. Touching the handle hands the row to the
 * enclosing SwipeRecyclerView for dragging.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.weldalin.mogu.R
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.view.skin.view.SkinImageView
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class ChapterContentsChapterSortDelegate : ChapterContentsChapterDelegate(null, null) {
    init {
        showSyncStatus = false
    }

    override fun onViewHolderCreated(context: Context, holder: ChapterContentsChapterDelegate.ViewHolder) {
        val v = SkinImageView(context)
        v.scaleType = ImageView.ScaleType.CENTER
        v.setImageResource(R.drawable._icon_drag_range)
        v.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Returning true for every action consumes the whole gesture on the handle. Only
                // ACTION_DOWN starts the drag, with no long press needed, and later events are
                // just swallowed.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    val parent = holder.itemView.parent
                    if (parent is SwipeRecyclerView) {
                        // 取消阴影
                        if (Build.VERSION.SDK_INT >= 28) {
                            // The spot shadow colour setter exists from API 28 on. Clearing it
                            // stops a shadow being drawn under the row while it is lifted.
                            holder.itemView.outlineSpotShadowColor = Color.TRANSPARENT
                        }
                        parent.startDrag(holder)
                    }
                }
                return true
            }
        })
        // The handle has a fixed width of 50dp and the full row height, and it is pinned to the
        // right side of contentLayout.
        val p = RelativeLayout.LayoutParams(SizeKit.dp2px(50f), ViewGroup.LayoutParams.MATCH_PARENT)
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        holder.contentLayout.addView(v, p)
    }
}
