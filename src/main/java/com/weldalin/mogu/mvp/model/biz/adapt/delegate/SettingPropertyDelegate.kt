/*
 * Shows a setting property's name and content. A tap on the content opens an edit dialog, and a
 * tap on child 0 opens rename and delete options. onClick dispatches by view id to clickContent or
 * clickMore. Each dialog callback sends its result to the action and passes null for the field
 * that was not edited. Every dialog is shown in action.fragmentManager().
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.SettingPropertyVo
import com.weldalin.mogu.mvp.view.bookshelf.setting.CreateSettingItemAction
import com.weldalin.mogu.mvp.view.dialog.BottomEditDialog
import com.weldalin.mogu.mvp.view.dialog.BottomInputDialog
import com.weldalin.mogu.mvp.view.dialog.BottomOptionDialog
import com.weldalin.mogu.tool.util.Views

class SettingPropertyDelegate(val action: CreateSettingItemAction) : ItemViewDelegate<SettingPropertyVo, SettingPropertyDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_setting_preporty, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SettingPropertyVo) {
        holder.item = item
        holder.nameView.text = item.name
        holder.contentView.text = item.content
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener {
        lateinit var item : SettingPropertyVo
        var nameView : TextView
        var contentView : TextView

        init {
            val container = itemView as ViewGroup
            // Child 0 and the content view share this listener. onClick dispatches them by id, so
            // their layout ids must be R.id.more and R.id.content, or their taps are ignored.
            container.getChildAt(0).setOnClickListener(this)
            nameView = container.getChildAt(1) as TextView
            // The name and content come from child indexes 1 and 2, so their order in
            // item_setting_preporty must match.
            contentView = container.getChildAt(2) as TextView

            contentView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (Views.isFastDoubleClick(v)) return
            // A view whose id is neither content nor more falls through this when and does
            // nothing.
            when (v.id) {
                R.id.content -> clickContent()
                R.id.more -> clickMore()
            }
        }

        private fun clickMore() {
            // The title includes the property name; each option's id is what the listener below
            // switches on.
            BottomOptionDialog.show(action.fragmentManager(), "对 " + item.name + " 进行以下操作", arrayOf(
                    BottomOptionDialog.OptionItem(R.id.rename, "重命名"),
                    BottomOptionDialog.OptionItem(R.id.delete, "删 除")
            ), object : View.OnClickListener {
                override fun onClick(v: View) {
                    when (v.id) {
                        R.id.rename ->
                            BottomInputDialog.show(action.fragmentManager(), "重命名属性", item.name,"请输入属性名称", "属性名称", 10, object : BottomInputDialog.Callback {
                                override fun onBottomInput(input: String): Boolean {
                                    action.saveProperty(item, input, null)
                                    return true
                                }
                            })
                        // Delete calls deleteProperty as soon as the option is picked, with no
                        // further dialog here.
                        R.id.delete -> action.deleteProperty(item)
                    }
                }
            })
        }

        private fun clickContent() {
            // Content edit passes 1000 as the limit argument and null for the name, so
            // saveProperty gets only the new content.
            BottomEditDialog.show(action.fragmentManager(), item.content, "请输入属性内容", 1000, object : BottomEditDialog.Callback {
                override fun onBottomEdit(input: String): Boolean {
                    action.saveProperty(item, null, input)
                    return true
                }
            })
        }
    }
}
