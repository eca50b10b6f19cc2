/*
 * Renders volume rows with a name, a count, a word total and a collapsible introduction. The user
 * can open a more-actions menu or long-press to drag the row. On bind, a blank intro hides both
 * the intro and the arrow; otherwise intro() resets the row to collapsed at four lines.
 * EllipsisCount reports whether the collapsed text is truncated, and the holder records that flag
 * in itemView.tag; a row tap only toggles expansion when the flag is true. A partial rebind with
 * the ACTION_DRAG payload collapses an expanded row without rebinding its text.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.VolumeManageVo
import com.weldalin.mogu.mvp.view.bookshelf.chapter.VolumeManageAction
import com.weldalin.mogu.tool.util.TextViewUtil
import com.weldalin.mogu.tool.util.Views
import com.yanzhenjie.recyclerview.SwipeRecyclerView

open class VolumeManageDelegate(val action: VolumeManageAction) : ItemViewDelegate<VolumeManageVo, VolumeManageDelegate.ViewHolder>() {
    companion object {
        const val ACTION_DRAG = 10
    }
    
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(R.layout.item_volume_manage, parent, false)
        return ViewHolder(root)
    }
    
    override fun onBindViewHolder(holder: ViewHolder, item: VolumeManageVo) {
        holder.item = item
        holder.nameView.text = item.name
        holder.countView.text = item.countStr
        holder.wordsView.text = item.wordsStr
        if (item.intro.isBlank()) {
            Views.gone(holder.introView, holder.arrowView)
        } else {
            Views.visible(holder.introView)
            holder.intro()
        }
    }
    
    /**
     * With no payloads this falls through to the full bind. Otherwise only ACTION_DRAG is acted
     * on, and any other payload leaves the row unchanged.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: VolumeManageVo, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            payloads.forEach {
                when (it) {
                    ACTION_DRAG -> {
                        // 拖动复位
                        holder.keepNoExpand()
                    }
                }
            }
        }
    }
    
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener, TextViewUtil.EllipsisCount.OnEllipsisListener {
        /**
         * Expansion state belongs to each holder. Because holders are recycled, intro() clears it
         * on every full bind of a non-blank intro, so one row's expansion does not carry over to
         * another.
         */
        var isExpand = false
        lateinit var item: VolumeManageVo
        
        var arrowView: View
        var nameView: TextView
        var countView: TextView
        var wordsView: TextView
        var introView: TextView
        var moreView: ImageView
        
        init {
            // 监听
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
            
            arrowView = itemView.findViewById(R.id.arrow)
            nameView = itemView.findViewById(R.id.name)
            countView = itemView.findViewById(R.id.count)
            wordsView = itemView.findViewById(R.id.words)
            introView = itemView.findViewById(R.id.intro)
            TextViewUtil.EllipsisCount.watch(introView, this) // 感知更新
            
            moreView = itemView.findViewById(R.id.more)
            // 监听
            moreView.setOnClickListener(this)
        }
    
        override fun onClick(v: View) {
            when (v) {
                // 当前存在省略可展开
                itemView -> if (Views.isVisible(introView) && itemView.tag == true) {
                    isExpand = !isExpand
                    updateExpand()
                }
                // 更多
                moreView -> {
                    if (Views.isFastDoubleClick(v)) {
                        return
                    }
                    action.showVolumeManageMore(item)
                }
            }
        }
    
        /**
         * Returns true whether or not a drag started, so the long press is always consumed.
         */
        override fun onLongClick(v: View): Boolean {
            // 长按.开始拖动
            val parent = itemView.parent
            if (parent is SwipeRecyclerView) {
                // 拖动时去掉阴影颜色
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    itemView.outlineSpotShadowColor = Color.TRANSPARENT
                }
                parent.startDrag(this)
            }
            return true
        }
        
        fun intro() {
            isExpand = false
            updateExpand()
            // This is only called for a non-blank intro. Collapsing first means the new text
            // starts under the four-line limit.
            introView.text = item.intro
        }
        
        fun updateExpand() {
            if (isExpand) {
                introView.maxLines = Int.MAX_VALUE
            } else {
                // Collapsed rows show at most four lines; expanding removes the limit entirely.
                introView.maxLines = 4
            }
            Views.visibility(arrowView, isExpand)
        }
        
        fun keepNoExpand() {
            if (isExpand) {
                isExpand = false
                updateExpand()
            }
        }
        
        /**
         * Updates are ignored while expanded. A zero count reported with no line limit would clear
         * the flag, and the next tap could then no longer collapse the row.
         */
        override fun onEllipsisChange(ellipsisCount: Int) {
            if (!isExpand) itemView.tag = ellipsisCount > 0
        }
    }
}
