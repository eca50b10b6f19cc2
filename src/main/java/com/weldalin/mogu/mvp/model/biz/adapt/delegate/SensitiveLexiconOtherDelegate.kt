/*
 * Shows sensitive lexicons as selectable rows whose state depends on usageLimit and membership.
 * Binding picks one of three cases: usageLimit above 0, exactly 0, or below 0. That choice sets
 * whether the title and selector are enabled, whether the lock shows, and which info text appears.
 * onClick repeats the same three-way split, either toggling selection through
 * action.onSelectLexicon or opening an ExchangeDialog. After a successful exchange the dialog
 * callback updates the item's expireAt and clicks the row again, so the decision is made afresh
 * against the updated item.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.weldalin.mogu.R
import com.weldalin.mogu.data.dto.SensitiveLexiconDto
import com.weldalin.mogu.data.vo.ExchangeData
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.view.bookshelf.write.sensitive.WriteDetectSensitiveAction
import com.weldalin.mogu.mvp.view.common.ExchangeDialog
import com.weldalin.mogu.tool.util.DateTimeUtil
import com.weldalin.mogu.tool.util.Views

class SensitiveLexiconOtherDelegate(val action: WriteDetectSensitiveAction) : ContextDelegate<SensitiveLexiconDto, SensitiveLexiconOtherDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_sensitive_lexicon_other, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SensitiveLexiconDto) {
        holder.item = item
        // The selector is reset from item.isSelect on every bind, so a recycled holder does not
        // keep the previous row's selection.
        holder.selectView.isSelected = holder.item.isSelect
        holder.titleView.text = item.name
        // For usageLimit above 0 the row is labelled members-only, and Master.isVip(usageLimit)
        // decides whether it is unlocked or shown disabled with the lock.
        if (item.usageLimit > 0) {
            holder.infoView.text = "会员专享"
            if (Master.isVip(item.usageLimit)) {
                Views.enable(holder.titleView, holder.selectView)
                Views.gone(holder.lockView)
            } else {
                Views.disable(holder.titleView, holder.selectView)
                Views.visible(holder.lockView)
            }
        } else {
            // Any usageLimit of 0 or below leaves the row enabled and unlocked; only the info text
            // differs between these cases.
            Views.enable(holder.titleView, holder.selectView)
            Views.gone(holder.lockView)
            if (item.usageLimit == 0) {
                if (Master.isVip()) {
                    holder.infoView.text = "会员免费"
                } else if (!Master.isVip() && !item.isUnExpired) {
                    // Shown to a non-member whose item is not unexpired, combining costIntegral
                    // and usageDuration into the exchange offer.
                    holder.infoView.text = "会员免费 · ${item.costIntegral}积分兑换${item.usageDuration}"
                } else {
                    // Reached by a non-member whose item isUnExpired; expireAt is formatted as
                    // yyyy.MM.dd.
                    holder.infoView.text = "已兑换，到期时间：${DateTimeUtil.string(item.expireAt, "yyyy.MM.dd")}"
                }
            } else {
                // A negative usageLimit marks a free lexicon.
                holder.infoView.text = "免费词库"
            }
        }
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener {
        lateinit var item: SensitiveLexiconDto
        val selectView: ImageView
        val titleView: TextView
        val infoView: TextView
        val lockView: ImageView

        init {
            val group = itemView as ViewGroup
            // Children are read by index, so the layout must keep selector, title, info and lock
            // at positions 0 to 3.
            this.selectView = group.getChildAt(0) as ImageView
            this.titleView = group.getChildAt(1) as TextView
            this.infoView = group.getChildAt(2) as TextView
            this.lockView = group.getChildAt(3) as ImageView
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // A tap on a locked row with usageLimit above 0 does nothing, because neither toggle
            // nor exchange runs.
            if (item.usageLimit > 0) {
                if (Master.isVip(item.usageLimit)) {
                    clickLexicon()
                }
            } else if (item.usageLimit == 0) {
                // With usageLimit 0, members and holders of an unexpired item toggle; everyone
                // else is offered the exchange.
                if (Master.isVip() || item.isUnExpired) {
                    clickLexicon()
                } else {
                    exchange(v)
                }
            } else {
                clickLexicon()
            }
        }

        private fun exchange(view: View) {
            // The exchange request carries the item's id, name, usageDuration and costIntegral.
            val exchangeData = ExchangeData(1, item.id, item.name, item.usageDuration, item.costIntegral, 1)
            ExchangeDialog.newInstance(exchangeData) { result, data ->
                when (result) {
                    1 -> {
                        // Update the local expiry, then re-trigger the click to select the lexicon
                        item.expireAt = data.expireAt
                        // callOnClick re-enters onClick, so the usageLimit 0 branch is evaluated
                        // again with the new expireAt.
                        view.callOnClick()
                        true
                    }
                    2 -> {
                        // Result 2 reports data.error through the action and returns false; every
                        // other result returns true.
                        action.showError(data.error)
                        false
                    }
                    else -> true
                }
            }.show(action.fragmentManager())
        }

        private fun clickLexicon() {
            // Selection flips locally and on the selector first, then the action receives the new
            // state together with the item.
            item.isSelect = !item.isSelect
            selectView.isSelected = item.isSelect
            action.onSelectLexicon(item.isSelect, item)
        }
    }
}
