/*
 * Reuses the full volume row for a sorting screen, with sync status turned off and a slimmer 60dp
 * row that shows only the vertically centred name.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.widget.RelativeLayout

import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views

/**
 * Description: 章节目录-卷Item代理
 */
class ChapterContentsVolumeSortDelegate : ChapterContentsVolumeDelegate(null, null) {

    init {
        showSyncStatus = false
    }

    override fun onViewHolderCreated(context: Context, holder: ViewHolder) {
        // These views are hidden once at creation, so no bind has to hide them again.
        Views.gone(holder.countView, holder.wordsView, holder.statusView, holder.addView)
        holder.itemView.layoutParams.height = SizeKit.dp2px(60F)
        (holder.nameView.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.CENTER_VERTICAL)
    }
}
