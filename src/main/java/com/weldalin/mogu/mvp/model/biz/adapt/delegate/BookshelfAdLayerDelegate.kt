/*
 * Shows one closable ad row on the bookshelf: an optional picture, a line of text, and a close
 * button with a divider. Binding chooses the padding and text colour based on whether the item has
 * an image. Tapping the row opens the item's route. Tapping close marks the item closed, removes
 * it from the adapter and tells the hosting action. The text view's selected state is set after
 * the row is attached to the window.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.weldalin.mogu.R
import com.weldalin.mogu.data.dto.AdColumnDto
import com.weldalin.mogu.mvp.model.biz.route.RouteLink
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.bookshelf.BookshelfHomeAction
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Values
import com.weldalin.mogu.tool.util.Views

class BookshelfAdLayerDelegate(val action: BookshelfHomeAction) : ContextDelegate<AdColumnDto, BookshelfAdLayerDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bookshelf_ad_layer, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: AdColumnDto) {
        holder.item = item
        // With a picture, the text loses its left padding because the picture sits to its left.
        // Without one, the picture is hidden and the text gets SizeKit.dp16 of left padding
        // instead. In both cases the existing right padding is kept.
        if (Values.noEmpty(item.image)) {
            Views.visible(holder.pictureView)
            ImageLoader.loadImage(holder.context, item.image, holder.pictureView)
            holder.contentView.setPadding(0, 0, holder.contentView.paddingRight, 0)
            holder.contentView.setTextColor(Skins.color(R.color._warning))
        } else {
            Views.gone(holder.pictureView)
            holder.contentView.setPadding(SizeKit.dp16, 0, holder.contentView.paddingRight, 0)
            holder.contentView.setTextColor(Skins.color(R.color._explain1))
        }
        holder.contentView.text = item.text
        // The close button and the divider line always appear or disappear together, controlled
        // only by canClose().
        if (item.canClose()) {
            Views.visible(holder.closeView, holder.lineView)
        } else {
            Views.gone(holder.closeView, holder.lineView)
        }
    }

    /**
     * A bind that carries payloads only swaps in the new item and redraws nothing, so the visible
     * views keep their earlier content.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: AdColumnDto, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            holder.item = item
        }
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        // Posting delays the call until the view has been attached and laid out.
        holder.contentView.post({ holder.contentView.setSelected(true) });
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener {

        lateinit var item: AdColumnDto

        var pictureView: ImageView
        var contentView: TextView
        var lineView: View
        var closeView: ImageView

        /**
         * Children are found by position, so the layout must keep the order picture, text, line,
         * close. Reordering it breaks these casts.
         */
        init {
            val group = itemView as ViewGroup
            group.setOnClickListener(this)
            pictureView = group.getChildAt(0) as ImageView
            contentView = group.getChildAt(1) as TextView
            lineView = group.getChildAt(2)
            closeView = group.getChildAt(3) as ImageView
            closeView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (Views.isFastDoubleClick(v)) return
            // Only the row and the close button have this listener. Any click that is not on the
            // close id is treated as a tap on the row.
            if (v.id == R.id.close) {
                // The item is closed before it is removed, and the action is told last, after the
                // row has left the adapter.
                item.close()
                itemAdapter.removeNotify(item)
                action.onCloseBookshelfAdLayer()
            } else {
                RouteLink.open(context, item.route)
            }
        }

    }

}
