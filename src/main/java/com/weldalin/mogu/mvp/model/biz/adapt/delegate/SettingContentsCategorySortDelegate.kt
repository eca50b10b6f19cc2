/*
 * Reuses the WriteSettingCategoryDelegate row, constructed with null, and hides its more view on
 * every new holder.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context

import com.weldalin.mogu.tool.util.Views

/*
 * 设定目录排序 - 分类
 */
class SettingContentsCategorySortDelegate : WriteSettingCategoryDelegate(null) {

    override fun onViewHolderCreated(context: Context, holder : ViewHolder) {
        Views.gone(holder.moreView)
    }
}
