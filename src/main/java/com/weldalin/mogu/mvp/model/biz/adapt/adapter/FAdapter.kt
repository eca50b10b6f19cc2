/*
 * Wraps a MultiTypeAdapter item list with typed list helpers and an optional paging preload
 * trigger. setPreload installs a data observer that recomputes a threshold position whenever rows
 * are inserted, removed or the whole set changes. onBindViewHolder fires the listener once when a
 * bound row reaches that threshold. The helpers ending in Notify, plus showList and setListNotify,
 * edit the list and send the matching RecyclerView notification, while add, addList, set, setList
 * and clear change items silently.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.adapter

import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import java.util.Collections

/**
 * The casts to M only hold while every element is an M; getList also needs items to be a mutable
 * list, as the default ArrayList is.
 */
class FAdapter<M : Any>(items: List<Any> = ArrayList(0)): MultiTypeAdapter(items) {

    /**
     * 列表分页-预加载
     */
    private var mEnablePreload = false
    /**
     * A value of -1 means setPreload has not been called.
     */
    private var mPreloadOffset = -1
    /**
     * Position at or beyond which a bind fires the preload; -1 while the list is too short.
     */
    private var mPreloadNextPosition = -1
    private var mOnPreloadListener: PreloadListener? = null

    /**
     * @param preloadOffset 列表距离底部还剩多少条数据时触发回调，列表过短则不会触发
     * @param preloadListener 预加载回调
     */
    fun setPreload(preloadOffset: Int, preloadListener: PreloadListener) {
        // Zero or negative offsets are rejected before any state changes.
        if (preloadOffset < 1) {
            throw IllegalArgumentException("preloadOffset must greater than 1")
        }
        mPreloadOffset = preloadOffset
        mOnPreloadListener = preloadListener
        // Until one of these callbacks runs, mEnablePreload stays false, so data already present
        // when setPreload is called does not arm the trigger; moves and item-range changes leave
        // it as is.
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                makePreloadPosition()
            }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                makePreloadPosition()
            }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                makePreloadPosition()
            }
            fun makePreloadPosition() {
                // For 20 rows and offset 5 this gives 14, which arms the trigger. After 20 more
                // rows it becomes 34 > 14 and re-arms. A remove or refresh that leaves it at or
                // below the stored value keeps it disarmed, so each page fires at most once.
                val preloadPosition = this@FAdapter.itemCount - mPreloadOffset - 1
                when {
                    // With offset 5, any list of 6 rows or fewer lands here.
                    preloadPosition <= 0 -> {
                        // 列表太短，没有达到预加载设置的长度
                        mEnablePreload = false
                        mPreloadNextPosition = -1
                    }
                    preloadPosition <= mPreloadNextPosition -> {
                        // 已触发预加载，且还在原页
                        mEnablePreload = false
                        mPreloadNextPosition = preloadPosition
                    }
                    else -> {
                        // 有下一页
                        mEnablePreload = true
                        mPreloadNextPosition = preloadPosition
                    }
                }
            }

        })
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)
        if (mPreloadOffset == -1) return
        // Comparing with >= lets a fling that skips the exact row still fire.
        if (mEnablePreload && position >= mPreloadNextPosition) {
            // 设置这个值解决滚动时回调会调用多次
            mEnablePreload = false
            // Posting runs the listener after this bind returns, so it can change and notify the
            // adapter outside the current bind.
            holder.itemView.post {
                mOnPreloadListener?.onPreload()
            }
        }
    }

    // 支持 Kt 和 Java 原生方法名 ------------------------------------------------------------------

    fun get(): List<M> {
        return items as List<M>
    }

    fun getList(): MutableList<M> {
        // Returns the backing list itself, so edits through it change the rows without any
        // notification.
        return items as MutableList<M>
    }

    fun get(index: Int): M {
        return items[index] as M
    }

    fun indexOf(data: Any): Int {
        return items.indexOf(data)
    }

    /**
     * Looks up by equals and returns the stored element, which may be a different instance than
     * data.
     */
    fun index(data: M): M? {
        val index = indexOf(data)
        return if (index == -1) {
            null
        } else {
            get(index)
        }
    }

    fun size(): Int {
        return items.size
    }

    fun isEmpty(): Boolean {
        return items.isEmpty()
    }

    val noEmpty: Boolean
        get() = items.isNotEmpty()

    fun add(data: M) {
        getList().add(data)
    }

    fun add(index: Int, data: M) {
        getList().add(index, data)
    }

    fun addList(list: List<M>) {
        getList().addAll(list)
    }

    fun addListNotify(list: List<M>) {
        // The size before the append is the first inserted position, e.g. 10 rows plus 5 gives
        // notifyItemRangeInserted(10, 5).
        val itemCount = size()
        getList().addAll(list)
        notifyItemRangeInserted(itemCount, list.size)
    }

    fun addList(index: Int, list: List<M>){
        getList().addAll(index ,list)
    }

    fun set(data: M) {
        // A new ArrayList keeps getList's mutable cast valid; no notification is sent.
        val list: MutableList<M> = ArrayList()
        list.add(data)
        setList(list)
    }

    /**
     * 直接 setItems
     */
    fun setList(list: List<Any>) {
        // Helpers that go through getList later need this list to be mutable.
        this.items = list
    }
    fun setListNotify(list: List<Any>) {
        this.items = list
        notifyDataSetChanged()
    }

    /**
     * 直接 setItems
     */
    fun setListObject(list: List<Any>) {
        this.items = list
    }

    fun clear(): FAdapter<M>{
        // Empties in place without notifying; returning this allows chaining such as
        // clear().addList(...).
        getList().clear()
        return this
    }

    fun showList(list: List<Any>) {
        this.items = list
        notifyDataSetChanged()
    }

    //------------------------------------------------------------------------------


    fun addNotify(item: M) {
        val itemCount = size()
        getList().add(item)
        notifyItemInserted(itemCount)
    }

    /**
     * Matches by equals and writes item into that slot. A non-null change is passed as a payload
     * so binding can apply a partial update. Absent items are ignored.
     */
    fun updateNotify(item: M, change: Any? = null) {
        val index = indexOf(item)
        if (index != -1) {
            getList()[index] = item
            if (change == null) {
                notifyItemChanged(index)
            } else {
                notifyItemChanged(index, change)
            }
        }
    }

    /**
     * Moves the item at from to to and shifts the ones between, as notifyItemMoved shows it; for
     * rows [a,b,c] moved 0 to 2 both give [b,c,a]. A drag may hand over a target more than one row
     * away.
     */
    fun moveNotify(from: Int, to: Int) {
        // Rotating from..to left by one carries the element at from to to; the else branch rotates
        // to..from right by one for upward moves.
        if (from < to) Collections.rotate(getList().subList(from, to + 1), -1)
        else Collections.rotate(getList().subList(to, from + 1), 1)
        notifyItemMoved(from, to)
    }

    fun removeNotify(item: M) {
        val index = indexOf(item)
        if (index != -1) {
            // Removing by index drops only the first equal row and keeps the notified position in
            // step with it.
            getList().removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun removeNotifyAny(item: Any) {
        val index = indexOf(item)
        if (index != -1) {
            getList().removeAt(index)
            notifyItemRemoved(index)
        }
    }


    /**
     * 刷新所有Item的同时带上动作
     */
    fun notifyAction(action: Any) {
        val itemCount = itemCount
        // With no rows there is nothing to refresh, so no notification is sent.
        if (itemCount > 0) {
            notifyItemRangeChanged(0, itemCount, action)
        }
    }

    /** 列表分页-预加载回调 */
    interface PreloadListener {
        fun onPreload()
    }
}
