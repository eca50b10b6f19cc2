/*
 * Shows each release category as a clickable text row and keeps one highlighted selection across
 * the whole list. A click records the row's position in the delegate-wide mSelectPosition, asks
 * the adapter to rebind the old and new rows, then reports the category to the action.
 * onBindViewHolder compares each row's position with mSelectPosition to pick the primary or title
 * color.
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
import com.weldalin.mogu.data.vo.SettingCategoryReleaseVo
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.view.bookshelf.setting.SettingCategoryReleaseAction

/**
 * 设定分类
 */
class SettingCategoryReleaseDelegate(val action: SettingCategoryReleaseAction) : ItemViewDelegate<SettingCategoryReleaseVo, SettingCategoryReleaseDelegate.ViewHolder>() {
    /**
     * Adapter position of the highlighted row, shared by every holder; -1 means nothing is
     * selected, so no row gets the primary color.
     */
    private var mSelectPosition = -1

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_setting_category_release, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SettingCategoryReleaseVo) {
        holder.item = item
        holder.nameView.text = item.name
        val color = if (holder.adapterPosition == mSelectPosition) {
            SkinManager.getColor(holder.itemView.context, R.color._primary)
        } else {
            SkinManager.getColor(holder.itemView.context, R.color._title)
        }
        holder.nameView.setTextColor(color)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        lateinit var item : SettingCategoryReleaseVo
        var nameView : TextView

        init {
            itemView.setOnClickListener(this)
            // The inflated root itself must be a TextView, otherwise this cast throws.
            nameView = itemView as TextView
        }

        override fun onClick(v: View) {
            val p = adapterPosition
            // A tap on the row that is already selected returns here, so selectCategory is not
            // called again for it.
            if (mSelectPosition == p) return
            val last = mSelectPosition
            mSelectPosition = p
            // On the first pick last is -1, so there is no old row to repaint.
            if (last != -1) adapter.notifyItemChanged(last)
            adapter.notifyItemChanged(p)
            action.selectCategory(item)
        }
    }
}
