/*
 * Binds one row of a ranking list from a WriteRankDto: the rank number and its colour, a VIP
 * badge, the avatar, the nickname and the word count. The bind first stores the DTO on the holder,
 * because the holder's vip() and rank() helpers read it from there. The holder finds its views by
 * child position, not by id. A recycled row is fully reset on each bind, so no badge or highlight
 * carries over from an earlier item.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.data.dto.WriteRankDto
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.model.kit.Skins

/**
 * 排行榜Delegate
 */
class WriteRankDelegate : ItemViewDelegate<WriteRankDto, WriteRankDelegate.ViewHolder>() {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_write_rank, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, item: WriteRankDto) {
        // Must come before vip() and rank(): both read the lateinit item, and they would throw if
        // it had never been set.
        holder.item = item
        holder.vip()
        holder.rank()
        ImageLoader.avatar(holder.context, holder.avatarView, item.avatar)
        holder.nicknameView.text = item.nickname
        holder.wordsView.text = item.getWords()
        // Rows are recycled, so both branches set a background: the tinted colour for the user
        // that Master.isSelf matches, and transparent for every other row.
        if (Master.isSelf(item.uid)) {
            holder.itemView.setBackgroundColor(Skins.background2)
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * 布局 item_write_rank
     */
    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView) {
        lateinit var item: WriteRankDto
        var rankView: TextView
        var avatarView: ImageView
        var nicknameView: TextView
        var vipView: ImageView
        var wordsView: TextView

        /**
         * Views are taken by index. The layout's first five children must be, in order, TextView,
         * ImageView, TextView, ImageView and TextView, or a cast here throws ClassCastException.
         */
        init {
            itemView as ViewGroup
            rankView = itemView.getChildAt(0) as TextView
            avatarView = itemView.getChildAt(1) as ImageView
            nicknameView = itemView.getChildAt(2) as TextView
            vipView = itemView.getChildAt(3) as ImageView
            wordsView = itemView.getChildAt(4) as TextView
        }

        fun rank() {
            rankView.text = item.rank.toString()
            // Only ranks 1 to 3 get their own colour. Rank 7, for example, falls to else and uses
            // _rankNo.
            val i = when (item.rank) {
                1 -> R.color._rankNo1
                2 -> R.color._rankNo2
                3 -> R.color._rankNo3
                else -> R.color._rankNo
            }
            rankView.setTextColor(Skins.color(i))
        }

        fun vip() {
            // Levels 1 to 5 map to badge drawables. Any other value, such as 0 or 6, clears the
            // image, so a recycled row does not keep the last badge.
            when (item.vip) {
                1 -> vipView.setImageResource(R.drawable._icon_range_vip1)
                2 -> vipView.setImageResource(R.drawable._icon_range_vip2)
                3 -> vipView.setImageResource(R.drawable._icon_range_vip3)
                4 -> vipView.setImageResource(R.drawable._icon_range_vip4)
                5 -> vipView.setImageResource(R.drawable._icon_range_vip5)
                else -> vipView.setImageDrawable(null)
            }
        }
    }
}
