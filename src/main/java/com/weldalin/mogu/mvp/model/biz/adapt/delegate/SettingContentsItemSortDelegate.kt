/*
 * Shows a contents item's name and intro in a list that can be reordered by dragging. Each holder
 * sets a touch listener on its first child in init. On a press, onTouch passes the holder to the
 * enclosing SwipeRecyclerView's startDrag. Binding only refreshes the item and its two texts.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.annotation.SuppressLint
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
import com.weldalin.mogu.data.vo.SettingContentsItemVo
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * 设定目录排序 - 项
 */
class SettingContentsItemSortDelegate : ItemViewDelegate<SettingContentsItemVo, SettingContentsItemSortDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_write_setting_item_sort, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SettingContentsItemVo) {
        holder.item = item
        holder.nameView.text = item.name
        holder.introView.text = item.intro
    }

    class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnTouchListener {
        lateinit var item : SettingContentsItemVo
        var nameView : TextView
        var introView : TextView

        init {
            val container = itemView as ViewGroup
            // Only child 0 acts as the drag handle; touches elsewhere in the row do not start a
            // drag.
            container.getChildAt(0).setOnTouchListener(this)
            nameView = itemView.findViewById(R.id.name)
            introView = itemView.findViewById(R.id.intro)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                // as? yields null when the row's parent is not a SwipeRecyclerView, and then the
                // press is consumed without a drag.
                val container = itemView.parent as? SwipeRecyclerView
                if (container != null) {
                    // outlineSpotShadowColor exists only from API 28, so older devices keep their
                    // default shadow while dragging.
                    if (Build.VERSION.SDK_INT >= 28) itemView.outlineSpotShadowColor = Color.TRANSPARENT
                    container.startDrag(this)
                }
            }
            // Returning true consumes every event on the handle, including moves and ups, not only
            // the down.
            return true
        }
    }
}
