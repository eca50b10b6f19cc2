/*
 * Adds batch-mode decoration to the group card: a disabled radio-style icon in its top-right
 * corner, with SizeKit.dp4 margins from the top and right.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.weldalin.mogu.R
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.tool.util.SizeKit

class OperateGroupBatchDelegate : OperateGroupDelegate() {

    override fun onViewHolderCreated(context: Context, holder: ViewHolder) {
        val icon = ImageView(context)
        icon.isEnabled = false
        icon.setImageDrawable(Skins.drawable(R.drawable._selector_radio_border))
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.RIGHT
        layoutParams.rightMargin = SizeKit.dp4
        layoutParams.topMargin = SizeKit.dp4
        // The holder is stored as the group view's tag, but unlike the book batch delegate, this
        // delegate registers no click listener.
        holder.groupView.tag = holder
        holder.groupView.addView(icon, layoutParams)
    }
}
