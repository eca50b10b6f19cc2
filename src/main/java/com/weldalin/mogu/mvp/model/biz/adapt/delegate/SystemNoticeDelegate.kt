/*
 * Shows a system notice row with an avatar, its content and a formatted time, and opens the
 * notice's detail screen when the row is tapped. The delegate inflates the layout and fills the
 * views on bind, storing the notice on the holder. The holder is registered as the row's click
 * listener, and later reads the id of that stored item to start the detail activity.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.data.dto.SystemNoticeDto
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.view.zone.notice.SystemNoticeDetailActivity
import com.weldalin.mogu.tool.util.TimeKit
import com.weldalin.mogu.tool.util.Views

class SystemNoticeDelegate : ItemViewDelegate<SystemNoticeDto, SystemNoticeDelegate.ViewHolder>() {
    
    public override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(R.layout.item_system_notice, parent, false)
        return ViewHolder(root)
    }
    
    public override fun onBindViewHolder(holder: ViewHolder, item: SystemNoticeDto) {
        val context = holder.itemView.context
        holder.item = item
        ImageLoader.avatar(context, holder.avatarView, item.avatar)
        holder.contentView.text = item.content
        holder.timeView.text = TimeKit.thatDay(item.time)
    }
    
    /**
     * The holder is itself a (View) -> Unit, which Kotlin converts to a View.OnClickListener when
     * it is passed to setOnClickListener in init.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), (View) -> Unit {
        lateinit var item: SystemNoticeDto
        
        val avatarView: ImageView = itemView.findViewById(R.id.avatar)
        val contentView: TextView = itemView.findViewById(R.id.content)
        val timeView: TextView = itemView.findViewById(R.id.time)
        
        init {
            itemView.setOnClickListener(this)
        }
        
        public override fun invoke(v: View) {
            // Taps that come in quick succession are dropped, so the detail screen is not started
            // twice.
            if (Views.isFastDoubleClick(v)) {
                return
            }
            SystemNoticeDetailActivity.start(itemView.context, item.id)
        }
    }
    
}
