/*
 * Lists volumes as single text rows and tracks one selected row, which is drawn in the primary
 * color while the others use the title color. The selected adapter position lives on the delegate,
 * so every holder it creates shares it. A tap records the new position, asks the adapter to rebind
 * the old and new rows so their colors update, and reports the chosen volume through action.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.VolumeReleaseVo
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.view.bookshelf.chapter.VolumeReleaseAction

class VolumeReleaseDelegate(
    val action: VolumeReleaseAction // 交互
) : ItemViewDelegate<VolumeReleaseVo, VolumeReleaseDelegate.ViewHolder>() {
    /**
     * -1 means nothing has been selected yet, so no row is highlighted.
     */
    private var mSelectPosition = -1
    
    public override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(R.layout.item_volume_release, parent, false)
        return ViewHolder(root)
    }
    
    public override fun onBindViewHolder(holder: ViewHolder, item: VolumeReleaseVo) {
        holder.item = item
        holder.nameView.text = item.name
        val textColor = when {
            holder.adapterPosition == mSelectPosition -> {
                SkinManager.getColor(holder.itemView.context, R.color._primary)
            }
            else -> {
                SkinManager.getColor(holder.itemView.context, R.color._title)
            }
        }
        holder.nameView.setTextColor(textColor)
    }
    
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        lateinit var item: VolumeReleaseVo
        var nameView: TextView
        
        init {
            itemView.setOnClickListener(this)
            // The layout root itself must be the TextView; the cast fails otherwise.
            nameView = itemView as TextView
        }
        
        public override fun onClick(v: View) {
            val newPosition = adapterPosition
            // Tapping the row that is already selected does nothing. For example, with row 2
            // selected, tapping row 5 rebinds rows 2 and 5, turning 2 back to the title color and
            // 5 to the primary color.
            if (mSelectPosition == newPosition) {
                return
            }
            val oldPosition = mSelectPosition
            mSelectPosition = newPosition
            if (oldPosition != -1) {
                adapter.notifyItemChanged(oldPosition)
            }
            adapter.notifyItemChanged(newPosition)
            action.selectVolume(item)
        }
    }
    
}
