/*
 * Shows one thumbnail in the create-note image list, loaded with rounded corners. A tap reports
 * the row's adapter position, not the item, to CreateNoteAction, so the receiver must resolve that
 * position against its own list.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.NoteImageVo
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.view.notebook.CreateNoteAction
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views

/**
 * 创建笔记：添加图片
 */
class NoteImageDelegate(val action: CreateNoteAction)
    : ItemViewDelegate<NoteImageVo, NoteImageDelegate.ViewHolder>() {


    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_note_image, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: NoteImageVo) {
        holder.item = item
        // The rounded thumbnail is loaded through ImageLoader with a corner radius of dp4.
        ImageLoader.showRoundImage(holder.context, item.imageThumb, holder.imageView, SizeKit.dp4, true)
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener {

        lateinit var imageView: ImageView
        init {
            // The inflated root must itself be an ImageView; a wrapper layout would make this cast
            // throw.
            imageView = itemView as ImageView
            imageView.setOnClickListener(this)
        }

        lateinit var item: NoteImageVo

        override fun onClick(v: View) {
            if (Views.isFastDoubleClick(v)) return
            // This is the position at the moment of the tap. If the row is being removed,
            // RecyclerView can report NO_POSITION (-1).
            action.onClickNoteImage(adapterPosition)
        }
    }
}
