/*
 * Shows AreaCodeVo rows in a MultiType list and reports a tapped entry as a code string through
 * OnSelectAreaCodeListener. onCreateViewHolder inflates the row, and the ViewHolder makes itself
 * the click handler for both name views. onBindViewHolder stores the item on the holder and fills
 * in or hides the views. A tap then forwards the matching code of that stored item.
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
import com.weldalin.mogu.data.vo.AreaCodeVo

/**
 * "地区码"适配器代表
 */
class AreaCodeDelegate(val listener: OnSelectAreaCodeListener) : ItemViewDelegate<AreaCodeVo, AreaCodeDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_area_code, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * Every bind sets visibility as well as text, because a recycled holder keeps whatever
     * visibility an earlier item left behind. A null key hides the key view, and a null name2
     * hides name2, so a GONE name2 cannot be tapped.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: AreaCodeVo) {
        holder.item = item
        if (item.key != null) {
            holder.key.text = item.key
            holder.key.visibility = View.VISIBLE
        } else {
            holder.key.visibility = View.GONE
        }
        holder.name1.text = item.name1
        if (item.name2 != null) {
            holder.name2.text = item.name2
            holder.name2.visibility = View.VISIBLE
        } else {
            holder.name2.visibility = View.GONE
        }
    }

    interface OnSelectAreaCodeListener {
        /**
         * @param areaCode 单个地区码
         */
        fun onSelectAreaCode(areaCode: String)
    }

    /**
     * The holder implements Function1 so that it can be passed as the click handler for both name
     * views.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), Function1<View, Unit> {
        val name1: TextView
        val name2: TextView
        val key: TextView
        lateinit var item: AreaCodeVo

        init {
            // The child order of item_area_code decides each view's role: index 0 is name1, 1 is
            // name2 and 2 is key.
            val v = itemView as ViewGroup
            name1 = v.getChildAt(0) as TextView
            name2 = v.getChildAt(1) as TextView
            key = v.getChildAt(2) as TextView
            name1.setOnClickListener(this)
            name2.setOnClickListener(this)
        }

        /**
         * item is the value set by the most recent bind. Any click not on name1 is taken as a
         * click on name2 and reports code2, which is asserted non-null.
         */
        override fun invoke(v: View) {
            if (v === name1) {
                listener.onSelectAreaCode(item.code1)
            } else {
                listener.onSelectAreaCode(item.code2!!)
            }
        }
    }
}
