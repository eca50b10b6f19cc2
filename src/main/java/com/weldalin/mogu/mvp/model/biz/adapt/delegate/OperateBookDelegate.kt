/*
 * Binds an OperateBook to the item_operate_book card in a MultiType list, and is the base that the
 * batch and sort delegates extend through onViewHolderCreated. A full bind stores the item in the
 * holder and then draws the name and the cover. A partial bind reads Diffs.Payload keys and
 * redraws only the parts they name. The cover path shows the image, loads it again as a bitmap,
 * takes a dominant color from it with Palette and paints the card background, falling back to a
 * skin color.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.palette.graphics.Palette
import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.OperateBook
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.action.FragmentAction
import com.weldalin.mogu.tool.util.diff.Diffs

open class OperateBookDelegate(
        val action: FragmentAction? = null
) : ItemViewDelegate<OperateBook, OperateBookDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.item_operate_book, parent, false)
        val holder = ViewHolder(layout)
        // Subclasses add their views and listeners here, once per holder, after the holder has
        // looked up the layout's views.
        onViewHolderCreated(context, holder)
        return holder
    }

    open fun onViewHolderCreated(context: Context, holder: ViewHolder) {}

    override fun onBindViewHolder(holder: ViewHolder, item: OperateBook) {
        holder.item = item
        holder.name()
        holder.cover()
    }

    override fun onBindViewHolder(holder: ViewHolder, item: OperateBook, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        }
        else {
            // 必须更新 holder 中的 item, 否则使用旧的 item 进行更新
            holder.item = item
            payloads.forEach {
                if (it is Diffs.Payload) {
                    // Keys other than "name" and "cover" are ignored, and payloads that are not a
                    // Diffs.Payload are skipped.
                    it.list().forEach { data ->
                        when (data) {
                            "name" -> holder.name()
                            "cover" -> holder.cover()
                        }
                    }
                }
            }
        }
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView) {
        var groupView: ViewGroup
        var coverView: ImageView
        var bgView: View
        var nameView: TextView

        /**
         * This is set on every bind before name() or cover() run; because it is lateinit, reading
         * it before the first bind throws.
         */
        lateinit var item: OperateBook

        init {
            val itemGroupView = itemView as ViewGroup
            groupView = itemGroupView.getChildAt(0) as ViewGroup// 测试直接通过 放置的下标取得 view
            coverView = groupView.findViewById(R.id.cover)
            bgView = groupView.findViewById(R.id.bg)
            nameView = groupView.findViewById(R.id.name)
        }

        fun name() {
            nameView.text = item.name
        }

        fun cover() {
            ImageLoader.normal(itemView.context, coverView, item.cover)
            // The async callbacks use this to tell whether the holder has since been rebound to a
            // book with a different cover, for example after recycling, so they can drop the stale
            // color.
            val requested = item.cover

            ImageLoader.loadBitmap(context, item.cover, object : ImageLoader.BitmapTarget() {
                override fun onReady(bitmap: Bitmap) {
                    Palette.from(bitmap).generate(object : Palette.PaletteAsyncListener {
                        override fun onGenerated(palette: Palette?) {
                            // With no dominant swatch, the card falls back to the same default
                            // color as a failed load.
                            if (palette != null && palette.dominantSwatch != null) {
                                val mainColor = palette.dominantSwatch!!.rgb
                                if (item.cover == requested) {
                                    draw(mainColor)
                                }
                            }
                            else {
                                onLoadFailed(null)
                            }
                        }
                    })
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    if (item.cover == requested) {
                        draw(Skins.color(R.color._bookCardBg))
                    }
                }
            })
        }

        private fun draw(mainColor: Int) {
            bgView.setBackgroundColor(mainColor)
            // The name strip gets the skin shadow color on every draw, whichever background color
            // was chosen.
            nameView.setBackgroundColor(Skins.color(R.color._bookCardShadow))
        }
    }
}
