/*
 * A base delegate that gives subclasses the owning adapter cast to FAdapter, and a holder's
 * context.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter

abstract class ContextDelegate<T : Any, VH: RecyclerView.ViewHolder> : ItemViewDelegate<T, VH>() {
    /**
     * The cast throws if the delegate is registered with an adapter that is not an FAdapter; the
     * element type is not checked at runtime.
     */
    val itemAdapter: FAdapter<T> get() {
        @Suppress("UNCHECKED_CAST")
        return adapter as FAdapter<T>
    }

    /**
     * Same cast, but the caller picks the element type, for adapters that hold item types other
     * than T.
     */
    fun <A : Any> itemAdapter(): FAdapter<A> {
        @Suppress("UNCHECKED_CAST")
        return adapter as FAdapter<A>
    }

    fun context(holder: VH): Context {
        return holder.itemView.context
    }
}
