/*
 * Draws a plain coloured bar between AreaCodeVo groups. The divider item carries no data, so
 * onBindView does nothing and the whole look is fixed when the view is built.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ViewDelegate
import com.weldalin.mogu.data.vo.AreaCodeVo
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.tool.util.SizeKit

/**
 * "地区码"分割的代表
 */
class AreaCodeDividerDelegate : ViewDelegate<AreaCodeVo.Divider, AreaCodeDividerDelegate.View>() {

    override fun onCreateView(context: Context): View {
        return View(context)
    }

    override fun onBindView(view: View, item: AreaCodeVo.Divider) {
    }

    class View(context: Context) : FrameLayout(context) {
        init {
            // Width -1 is MATCH_PARENT. The bar is SizeKit.dp6 high, with dp8 above and below it
            // and a 28dp inset on each side.
            val p = RecyclerView.LayoutParams(-1, SizeKit.dp6)
            p.topMargin = SizeKit.dp8
            p.bottomMargin = p.topMargin
            p.leftMargin = SizeKit.dp2px(28f)
            p.rightMargin = p.leftMargin
            layoutParams = p
            setBackgroundColor(Skins.line1)
        }
    }
}
