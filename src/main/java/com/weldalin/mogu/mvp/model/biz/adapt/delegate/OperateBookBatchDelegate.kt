/*
 * Adds batch selection to the book card: each card gets a radio-style icon pinned to its top-right
 * corner, and taps on the card's inner group add or remove the book in the shared BookBatchAction.
 * A full bind reads the selected state from actionThis. The "selectAll" and "clearAll" payloads
 * only change the card's selected state, without redrawing the name or cover.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.OperateBook
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.bookshelf.book.BookBatchAction
import com.weldalin.mogu.tool.util.SizeKit

class OperateBookBatchDelegate(private val actionThis: BookBatchAction) : OperateBookDelegate(), View.OnClickListener {

    override fun onViewHolderCreated(context: Context, holder: ViewHolder) {
        val icon = ImageView(context)
        icon.setImageDrawable(Skins.drawable(R.drawable._selector_radio_border))
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.RIGHT
        layoutParams.rightMargin = SizeKit.dp4
        layoutParams.topMargin = SizeKit.dp4
        // The click handler gets the holder back from this tag, so the tag must be set before any
        // click can arrive.
        holder.groupView.tag = holder
        holder.groupView.addView(icon, layoutParams)
        holder.groupView.setOnClickListener(this)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: OperateBook) {
        super.onBindViewHolder(holder, item)
        holder.itemView.isSelected = actionThis.isSelected(item)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: OperateBook, payloads: List<Any>) {
        // Unlike the parent, a partial update here handles only the two selection payloads; any
        // other payload, including a Diffs.Payload, leaves the card unchanged.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            payloads.forEach { payload ->
                when {
                    payload == "selectAll" -> {
                        holder.itemView.isSelected = true
                    }
                    payload == "clearAll" -> {
                        holder.itemView.isSelected = false
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        val holder = v.tag as ViewHolder
        // The book is added to or removed from actionThis first, and the result is then mirrored
        // on itemView so the card shows the new state without a rebind.
        if (v.isSelected) {
            actionThis.unSelect(holder.item)
            holder.itemView.isSelected = false
        } else {
            actionThis.inSelect(holder.item)
            holder.itemView.isSelected = true
        }
    }
}
