/*
 * Binds a setting item's name and intro, and lets the user edit each one in a bottom edit dialog.
 * A tap on either text opens BottomEditDialog in action.fragmentManager(), prefilled with the
 * current value. The callback hands the input to action.saveItem and passes null for the field
 * that was not edited, so one call shape serves both edits.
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
import com.weldalin.mogu.data.vo.SettingItemVo
import com.weldalin.mogu.mvp.view.bookshelf.setting.CreateSettingItemAction
import com.weldalin.mogu.mvp.view.dialog.BottomEditDialog
import com.weldalin.mogu.tool.util.Views

/**
 * The inner ViewHolder reads action to reach the fragment manager and saveItem.
 */
class SettingItemDelegate(val action: CreateSettingItemAction) : ItemViewDelegate<SettingItemVo, SettingItemDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_setting_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SettingItemVo) {
        holder.item = item
        holder.nameView.text = item.name
        holder.introView.text = item.intro
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        lateinit var item : SettingItemVo
        var nameView : TextView
        var introView : TextView

        init {
            val container = itemView as ViewGroup
            // Views are taken by child index, 1 for the name and 4 for the intro, so reordering
            // item_setting_item breaks these casts or binds the wrong views.
            nameView = container.getChildAt(1) as TextView
            introView = container.getChildAt(4) as TextView

            nameView.setOnClickListener(this)
            introView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // When Views.isFastDoubleClick(v) is true, the tap is dropped and no dialog opens.
            if (Views.isFastDoubleClick(v)) return
            if (v == nameView) {
                // Name edit passes 20 as the limit argument and null for the intro in saveItem.
                BottomEditDialog.show(action.fragmentManager(), item.name, "请输入设定名称", 20, object : BottomEditDialog.Callback {
                    override fun onBottomEdit(input: String): Boolean {
                        action.saveItem(item, input, null)
                        return true
                    }
                })
            } else if (v == introView) {
                // Intro edit passes 10000 as the limit argument and null for the name in saveItem.
                BottomEditDialog.show(action.fragmentManager(), item.intro, "请输入设定描述", 10000, object : BottomEditDialog.Callback {
                    override fun onBottomEdit(input: String): Boolean {
                        action.saveItem(item, null, input)
                        return true
                    }
                })
            }
        }
    }
}
