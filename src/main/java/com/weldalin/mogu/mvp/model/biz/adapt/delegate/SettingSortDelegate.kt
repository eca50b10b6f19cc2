/*
 * Binds each SettingSortVo row to its name and lets the user reorder rows with a handle. The
 * holder listens for touches on the handle and, when the list is a SwipeRecyclerView, passes
 * itself to startDrag, so a drag begins as soon as the handle is pressed rather than after a long
 * press.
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

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.SettingSortVo
import com.yanzhenjie.recyclerview.SwipeRecyclerView

open class SettingSortDelegate : ItemViewDelegate<SettingSortVo, SettingSortDelegate.ViewHolder>() {
    
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(R.layout.item_setting_sort, parent, false)
        return ViewHolder(root)
    }
    
    override fun onBindViewHolder(holder: ViewHolder, item: SettingSortVo) {
        // The item is stored on every bind because recycled holders are reused for other rows.
        holder.item = item
        holder.nameView.text = item.name
    }
    
    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnTouchListener {
        lateinit var item: SettingSortVo
        var nameView: TextView
        
        /**
         * The cast expects the layout root to be a ViewGroup whose first child is the handle; any
         * other root throws ClassCastException.
         */
        init {
            // 排列按钮.按下即开始拖动排列
            (itemView as ViewGroup).getChildAt(0).setOnTouchListener(this)
            // 名称
            nameView = itemView.findViewById(R.id.name)
        }
    
        /**
         * Only ACTION_DOWN starts a drag, but every event returns true, so the handle consumes the
         * whole gesture itself.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                val parent = itemView.parent
                if (parent is SwipeRecyclerView) {
                    // 拖动时去掉阴影颜色
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // This property only exists from API 28, so older devices keep their
                        // shadow during the drag.
                        itemView.outlineSpotShadowColor = Color.TRANSPARENT
                    }
                    parent.startDrag(this)
                }
            }
            return true
        }
    }
    
}
