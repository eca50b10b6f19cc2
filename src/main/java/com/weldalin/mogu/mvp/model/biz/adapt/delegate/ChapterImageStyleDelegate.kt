/*
 * Binds the list of chapter image share styles: each row shows the style image, a selection mark,
 * or a lock label over a dimmed image when the user may not use that style. The chosen style lives
 * in mCurrentStyle, which the delegate and its inner ViewHolder share. Tapping a usable row
 * changes it, refreshes the old and new rows and reports the style through
 * action.changeImageStyle. Tapping a locked member style opens an exchange dialog, and a
 * successful exchange repeats the click.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.weldalin.mogu.R
import com.weldalin.mogu.data.dto.ChapterImageStyleDto
import com.weldalin.mogu.data.vo.ExchangeData
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.view.bookshelf.write.share.ShareChapterAction
import com.weldalin.mogu.mvp.view.common.ExchangeDialog
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views

/**
 * 章节图片分享样式
 */
class ChapterImageStyleDelegate(val action: ShareChapterAction) :
    ContextDelegate<ChapterImageStyleDto, ChapterImageStyleDelegate.ViewHolder>() {

    /**
     * Empty until the first bind, which sets "default"; each bind compares it with the item's
     * style to show the selection mark.
     */
    private var mCurrentStyle: String = ""

    /**
     * Scans the adapter items in order and returns the first index whose style matches
     * mCurrentStyle, or -1 if none does, for example when no item is named "default".
     */
    private val selectPosition: Int
        get() {
            for ((index, dto) in itemAdapter.get().withIndex()) {
                if (dto.style == mCurrentStyle) {
                    return index
                }
            }
            return -1
        }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_chapter_image, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ChapterImageStyleDto) {
        // Only the first bind reaches this, so the preview gets a style reported before any tap.
        if (mCurrentStyle == "") {
            mCurrentStyle = "default"
            action.changeImageStyle(mCurrentStyle)
        }

        holder.item = item

        ImageLoader.normal(holder.context, holder.imageView, item.image)
        // Reset because a recycled holder may still carry the 0.1 dim of a locked item.
        holder.imageView.alpha = 1f
        // A positive usageLimit is a VIP level checked by Master.isVip(level), and a negative one
        // is unrestricted. Zero means any VIP, or an item whose isUnExpired() holds, may use it;
        // otherwise it shows the member-free lock.
        if (item.usageLimit > 0) {
            if (Master.isVip(item.usageLimit)) {
                Views.gone(holder.lockView)
                Views.visibility(holder.selectView, item.style == mCurrentStyle)
            } else {
                Views.gone(holder.selectView)
                Views.visible(holder.lockView)
                holder.imageView.alpha = 0.1f
                holder.lockView.text = "VIP${item.usageLimit}专享"
            }
        } else if (item.usageLimit != 0) {
            Views.gone(holder.lockView)
            Views.visibility(holder.selectView, item.style == mCurrentStyle)
        } else if (!Master.isVip() && !item.isUnExpired()) {
            Views.gone(holder.selectView)
            Views.visible(holder.lockView)
            holder.imageView.alpha = 0.1f
            holder.lockView.text = "会员免费"
        } else {
            Views.gone(holder.lockView)
            Views.visibility(holder.selectView, item.style == mCurrentStyle)
        }

        // 调整Margin
        val startMargin = if (holder.adapterPosition == 0) SizeKit.dp16 else 0
        // Only position 0 gets the 16dp start margin; layout is requested only when the value
        // differs, since recycled views keep the old margin.
        val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        if (params.leftMargin != startMargin) {
            params.leftMargin = startMargin
            holder.itemView.requestLayout()
        }
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener {
        lateinit var item: ChapterImageStyleDto

        val imageView: ImageView
        val selectView: ImageView
        val lockView: TextView

        init {
            // Children are read by index, so the layout must put the image, the selection mark and
            // the lock label first, in that order.
            val group = itemView as ViewGroup
            imageView = group.getChildAt(0) as ImageView
            selectView = group.getChildAt(1) as ImageView
            lockView = group.getChildAt(2) as TextView

            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Follows the same four usageLimit cases as onBindViewHolder, so a row that binds
            // unlocked also selects on tap.
            if (item.usageLimit > 0) {
                if (Master.isVip(item.usageLimit)) {
                    select()
                } else {
                    action.showWarning("VIP等级不符，请提升等级后再试")
                }
            } else if (item.usageLimit != 0) {
                select()
            } else if (Master.isVip() || item.isUnExpired()) {
                select()
            } else {
                exchange(v)
            }
        }

        /**
         * 试用
         */
        private fun select() {
            if (mCurrentStyle != item.style) {
                // Read before mCurrentStyle changes, because selectPosition searches by the
                // current style.
                val oldSelectPosition = selectPosition
                mCurrentStyle = item.style
                if (oldSelectPosition > -1) {
                    adapter.notifyItemChanged(oldSelectPosition)
                }
                adapter.notifyItemChanged(adapterPosition)

                action.changeImageStyle(mCurrentStyle)
            }
        }

        /**
         * 兑换
         */
        private fun exchange(view: View) {
            ExchangeDialog
                .newInstance(ExchangeData(
                    1, item.id, item.name, item.usageDuration, item.costIntegral, 1
                )) { code, result ->
                    if (code == 1) {
                        // Storing the new expiry lets the repeated click pass isUnExpired() and
                        // select the item.
                        item.expireAt = result.expireAt
                        view.callOnClick()
                    } else if (code == 2) {
                        action.showError(result.error)
                        // Only code 2 returns false, after the error is shown; every other code
                        // returns true.
                        return@newInstance false
                    }
                    return@newInstance true
                }
                .show(action.fragmentManager())
        }

    }
}
