/*
 * Shows one note image full-size in a PhotoView page for the image viewer. The image is loaded
 * from the item's imageThumb. A tap on the image asks LookImageAction to toggle fullscreen.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.drakeet.multitype.ItemViewDelegate
import com.github.chrisbanes.photoview.PhotoView
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.NoteImageVo
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.view.notebook.LookImageAction
import com.weldalin.mogu.tool.util.Views

class NoteLookImageDelegate(val action: LookImageAction)
    : ItemViewDelegate<NoteImageVo, NoteLookImageDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_note_look_image, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: NoteImageVo) {
        holder.item = item
        // It loads imageThumb, the same field the create-note thumbnails use, not a separate
        // full-size field.
        ImageLoader.normal(holder.context, holder.imageView, item.imageThumb)
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener {
        lateinit var imageView: PhotoView
        init {
            // The root view of item_note_look_image must be a PhotoView, or this cast throws.
            imageView = itemView as PhotoView
            imageView.setOnClickListener(this)
        }

        lateinit var item: NoteImageVo

        override fun onClick(v: View) {
            if (Views.isFastDoubleClick(v)) return
            // The click listener is registered only on imageView in this holder, and this check
            // limits the toggle to that view.
            if (v === imageView) action.toggleFullscreen()
        }
    }
}
