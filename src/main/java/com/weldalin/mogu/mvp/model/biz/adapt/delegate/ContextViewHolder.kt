package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * A ViewHolder that keeps its item view's context at hand.
 */
open class ContextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val context: Context = itemView.context
}
