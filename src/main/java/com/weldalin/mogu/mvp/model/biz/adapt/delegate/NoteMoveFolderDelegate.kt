/*
 * Renders the rows of a folder picker for moving notes and reports the chosen row to
 * NoteMoveFolderAction. Each bind compares action.selectGroupId with the row's folderId to set its
 * radio icon, and a tap hands the row's NoteMoveFolderVo to action.setSelectGroup. A folderId of
 * -1 marks the create-new-folder row, 0 marks the home page with no folder, and any other id is a
 * named folder.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.NoteMoveFolderVo
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.view.notebook.NoteMoveFolderAction
import com.weldalin.mogu.tool.util.Views

/**
 * 笔记移动到文件夹的适配器
 */
class NoteMoveFolderDelegate(val action: NoteMoveFolderAction)
    : ItemViewDelegate<NoteMoveFolderVo, NoteMoveFolderDelegate.ViewHolder>() {

    public override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.item_note_move_folder, parent, false)
        return ViewHolder(layout)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: NoteMoveFolderVo) {
        val context = holder.itemView.context
        holder.item = item
        // Every branch sets the color, the text and the radio state, because holders are recycled
        // across rows of different kinds.
        when (item.folderId) {
            -1L -> {
                holder.nameView.text = "移至新建文件夹"
                holder.nameView.setTextColor(SkinManager.getColor(context, R.color._primary))
                holder.radioView.visibility = View.GONE
                // Clearing the selection matters for recycled holders: onClick skips rows whose
                // radio is selected, so a stale true here would make this row ignore taps.
                holder.radioView.isSelected = false
            }
            0L -> {
                holder.nameView.setTextColor(SkinManager.getColor(context, R.color._title))
                val name = SpannableStringBuilder("首页（不分文件夹）")
                // Offsets 2 to 9 cover the bracketed part of this nine-character label, so only
                // the text after its first two characters takes the explain color.
                name.setSpan(ForegroundColorSpan(SkinManager.getColor(context, R.color._explain1)), 2, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.nameView.text = name
                holder.radioView.visibility = View.VISIBLE
                holder.radioView.isSelected = action.selectGroupId == item.folderId
            }
            else -> {
                holder.nameView.setTextColor(SkinManager.getColor(context, R.color._title))
                holder.nameView.text = item.name
                holder.radioView.visibility = View.VISIBLE
                holder.radioView.isSelected = action.selectGroupId == item.folderId
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        lateinit var item: NoteMoveFolderVo

        lateinit var nameView: TextView
        lateinit var radioView: ImageView

        init {
            // The layout must be a ViewGroup whose child 0 is a TextView and child 1 an ImageView,
            // otherwise these casts throw.
            val layoutItem = itemView as ViewGroup
            layoutItem.setOnClickListener(this)
            nameView = layoutItem.getChildAt(0) as TextView
            radioView = layoutItem.getChildAt(1) as ImageView
        }

        override fun onClick(v: View) {
            if (Views.isFastDoubleClick(v)) return
            // Tapping the folder that is already selected does nothing, so setSelectGroup only
            // runs when the selection changes.
            if (!radioView.isSelected) {
                action.setSelectGroup(item) // 选中
            }
        }
    }
}
