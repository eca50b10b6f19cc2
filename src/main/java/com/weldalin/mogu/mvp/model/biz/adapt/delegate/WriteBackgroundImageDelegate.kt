/*
 * Renders background images for the editor and keeps one selected image id in
 * mSelectBackgroundImage, shared by all holders and matched against each item's id. Each row is
 * locked or unlocked from usageLimit. Above zero, the row needs that VIP level. At zero, it is
 * open to any VIP or to an item whose isUnExpired check passes. Below zero, it is always open.
 * Clicking an unlocked row goes through selectBackground, which refreshes rows, notifies the
 * panel, stores the image and updates the editor. A locked zero-limit row instead offers the
 * member page or a redemption, and a successful redemption replays the click.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.weldalin.mogu.R
import com.weldalin.mogu.data.doo.WriteSetup
import com.weldalin.mogu.data.dto.WriteBackgroundDto
import com.weldalin.mogu.data.vo.ExchangeData
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.biz.web.WebPage
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteChapterAction
import com.weldalin.mogu.mvp.view.bookshelf.write.setup.WriteSetupBackgroundAction
import com.weldalin.mogu.mvp.view.common.ExchangeDialog
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views

class WriteBackgroundImageDelegate(
    val action: WriteChapterAction,
    val actionBackground: WriteSetupBackgroundAction
) : ContextDelegate<WriteBackgroundDto, WriteBackgroundImageDelegate.ViewHolder>() {
    /**
     * An empty string counts as no selection in cancelSelected and selectBackground.
     */
    private var mSelectBackgroundImage = WriteSetup.getEditBackgroundId()

    fun cancelSelected() {
        if (mSelectBackgroundImage != "") {
            val position = getSelectPosition()
            mSelectBackgroundImage = ""
            if (position > -1) {
                adapter.notifyItemChanged(position)
            }
        }
    }
    
    /**
     * This scans itemAdapter's items linearly and returns the first index whose id matches, or -1.
     * A duplicate id therefore always maps to its first row.
     */
    private fun getSelectPosition(): Int {
        itemAdapter.get().forEachIndexed { index, item ->
            if (item.id == mSelectBackgroundImage) {
                return index
            }
        }
        return -1
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_background_image, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: WriteBackgroundDto) {
        holder.item = item
        ImageLoader.normal(holder.context, holder.imageView, item.image, SizeKit.dp6, true)
        // A locked row is drawn at 0.3 alpha with lockView showing the requirement; for example,
        // usageLimit 3 without that level shows "VIP3专享". Unlocked branches restore alpha 1 and
        // hide the label, because holders are recycled.
        if (item.usageLimit > 0) {
            // VIP等级
            if (Master.isVip(item.usageLimit)) {
                holder.imageView.alpha = 1F
                Views.gone(holder.lockView)
            } else {
                holder.imageView.alpha = 0.3F
                Views.visible(holder.lockView)
                holder.lockView.text = "VIP${item.usageLimit}专享"
            }
        } else if (item.usageLimit == 0) {
            // 会员免费
            if (Master.isVip() || item.isUnExpired()) {
                holder.imageView.alpha = 1F
                Views.gone(holder.lockView)
            } else {
                holder.imageView.alpha = 0.3F
                Views.visible(holder.lockView)
                holder.lockView.text = "会员免费"
            }
        } else {
            holder.imageView.alpha = 1F
            Views.gone(holder.lockView)
        }
        if (item.id == mSelectBackgroundImage) {
            Views.visible(holder.selectView)
        } else {
            Views.gone(holder.selectView)
        }
        // The first row gets a dp16 left margin and every other row gets 0. requestLayout runs
        // only when the margin actually changes. The item's layout params must be
        // MarginLayoutParams.
        val left = if (holder.adapterPosition == 0) SizeKit.dp16 else 0
        val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        if (params.leftMargin != left) {
            params.leftMargin = left
            holder.itemView.requestLayout()
        }
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener {
        lateinit var item: WriteBackgroundDto
        val imageView: ImageView
        val selectView: ImageView
        val lockView: TextView

        init {
            // Children are read by index, so the item layout must keep the image, check mark and
            // lock label as children 0, 1 and 2.
            val group = itemView as ViewGroup
            imageView = group.getChildAt(0) as ImageView
            selectView = group.getChildAt(1) as ImageView
            lockView = group.getChildAt(2) as TextView
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // These are the same three usageLimit cases as in onBindViewHolder. A row below its
            // VIP level only gets a warning, with no unlock path offered.
            if (item.usageLimit > 0) {
                if (Master.isVip(item.usageLimit)) {
                    selectBackground()
                } else {
                    actionBackground.showWarning("VIP等级不符，请提升等级后再试")
                }
            } else if (item.usageLimit == 0) {
                if (Master.isVip() || item.isUnExpired()) {
                    selectBackground()
                } else {
                    ConfirmDialog.newInstance(
                        "官方精选背景",
                        "官方精选背景图会员可免费使用，充值会员或使用墨豆兑换即可解锁",
                        "墨豆兑换",
                        "充值会员")
                        .setCallback(object : ConfirmDialog.Callback {
                            // A true result opens the member page. False takes the redemption path
                            // with the clicked view, so a successful redemption can replay this
                            // click.
                            override fun onConfirm(tag: String, result: Boolean) {
                                if (result) {
                                    WebPage.startMember(context)
                                } else {
                                    exchange(v)
                                }
                            }
                        })
                        .show(actionBackground.fragmentManager())
                }
            } else {
                selectBackground()
            }
        }

        private fun selectBackground() {
            if (mSelectBackgroundImage != item.id) {
                // The scan is skipped when nothing is selected. A -1 position means there is no
                // old row to refresh.
                val position = if (mSelectBackgroundImage == "") -1 else getSelectPosition()
                mSelectBackgroundImage = item.id
                if (position > -1) {
                    adapter.notifyItemChanged(position)
                }
                adapter.notifyItemChanged(adapterPosition)
                actionBackground.onSelectBackgroundImage()
                WriteSetup.setEditBackgroundImage(item)
                action.updateEditBackground()
            }
        }

        fun exchange(view: View) {
            // Redemption data is built from this item's id, name, duration and cost. The callback
            // returns false to ExchangeDialog after a failure and true otherwise.
            ExchangeDialog.newInstance(
                ExchangeData(1, item.id, item.name, item.usageDuration, item.costIntegral, 1)
            ) { n, r ->
                // 1: exchange succeeded, 2: exchange failed
                if (n == 1) {
                    // The new expiry is copied onto the item before the click is replayed, so
                    // onClick's zero-limit check runs against it.
                    item.expireAt = r.expireAt
                    view.callOnClick()
                } else if (n == 2) {
                    actionBackground.showError(r.error)
                    return@newInstance false
                }
                return@newInstance true
            }.show(actionBackground.fragmentManager())
        }
    }
}
