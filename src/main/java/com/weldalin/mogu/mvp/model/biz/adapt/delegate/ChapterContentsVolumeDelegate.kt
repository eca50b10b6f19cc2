/*
 * Binds volume rows in a chapter contents list. Each holder fills in the name, count, words and
 * writing arrow, and partial diff payloads refresh only the fields they name. A click on a volume
 * expands or collapses it by inserting or removing its children directly after it in the shared
 * flat adapter list. A swipe menu offers volume editing. A per-holder sync watcher is created on
 * bind, resumed on attach, paused on detach and destroyed on recycle, and it pushes each status to
 * the status text on the UI thread.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.d.lib.slidelayout.SlideLayout
import com.weldalin.docsync.client.DocumentStatus
import com.weldalin.docsync.client.SingleWatcher
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.ChapterContentsVolumeVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.bookshelf.chapter.ChapterContentsAction
import com.weldalin.mogu.mvp.view.bookshelf.chapter.CreateVolumeDialog
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.SlideHelper
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.diff.Diffs

/**
 * 目录总卷代理
 */
open class ChapterContentsVolumeDelegate(
    val action: ChapterContentsAction?,
    val slideHelper: SlideHelper? = null
) : ContextDelegate<ChapterContentsVolumeVo, ChapterContentsVolumeDelegate.ViewHolder>() {
    /**
     * Subclasses may clear this to skip sync watchers entirely. It is read only in createWatcher,
     * at bind time.
     */
    protected var showSyncStatus = true

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_chapter_contents_volume, parent, false)
        val holder = ViewHolder(view)
        // Runs once per holder, after inflation and before any bind, so subclasses can add views
        // to contentLayout.
        onViewHolderCreated(context, holder)
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ChapterContentsVolumeVo) {
        // A reused row can still have its swipe menu open, so it is closed without animation
        // before the new item is shown.
        if (holder.slideLayout.isOpen) {
            holder.slideLayout.setOpen(false, false)
        }
        holder.item = item
        holder.name()
        holder.count()
        holder.words()
        holder.writing()
        // A full bind never animates the arrow: it jumps straight to 90° when expanded and to 0°
        // when collapsed.
        holder.arrow(false)
        holder.contentLayout.isSelected = item.isExpand
        // At most one watcher exists per holder. destroyWatcher nulls it on recycle, so the next
        // bind after that builds a new one.
        holder.createWatcher()
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ChapterContentsVolumeVo, payloads: List<Any>) {
        // An empty payload list means a full rebind. Otherwise only fields named by Diffs.Payload
        // keys are refreshed, and unknown keys and other payload types are ignored. For example,
        // keys "name" and "words" update just those two texts and leave the arrow, selection and
        // watcher alone.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            // The item is swapped even for partial updates, so later clicks and setters read the
            // new object.
            holder.item = item
            for (payload in payloads) {
                if (payload is Diffs.Payload) {
                    for (k in payload.list()) {
                        k ?: continue
                        when (k) {
                            "name" -> holder.name()
                            "count" -> holder.count()
                            "words" -> holder.words()
                            "writing" -> holder.writing()
                        }
                    }
                }
            }
        }
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        // Listening follows window attachment: it resumes when the row appears and pauses when it
        // scrolls off. Only recycling releases the watcher.
        holder.startWatcher()
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        holder.stopWatch()
    }

    override fun onViewRecycled(holder: ViewHolder) {
        holder.destroyWatcher()
    }

    open fun onViewHolderCreated(context: Context, holder: ViewHolder) {}


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, SingleWatcher.SingleWatchListener {
        lateinit var item: ChapterContentsVolumeVo

        var watcher: SingleWatcher? = null

        var slideLayout: SlideLayout
        var contentLayout: ViewGroup
        var arrowView: ImageView
        var nameView: TextView
        var countView: TextView
        var wordsView: TextView
        var statusView: TextView
        var addView: ImageView

        init {
            // The inflated root must be a SlideLayout whose child 0 is the row content and whose
            // child 1 holds the swipe menu, or these casts throw.
            slideLayout = itemView as SlideLayout
            slideLayout.setOnStateChangeListener(object : SlideLayout.OnStateChangeListener() {
                override fun onInterceptTouchEvent(layout: SlideLayout): Boolean {
                    // Every touch this layout considers intercepting is reported to the shared
                    // helper. Returning false leaves the event unclaimed.
                    slideHelper?.closeAll(layout)
                    return false
                }

                override fun onStateChanged(layout: SlideLayout, open: Boolean) {
                    slideHelper?.onStateChanged(layout, open)
                }
            })

            contentLayout = slideLayout.getChildAt(0) as ViewGroup
            contentLayout.setOnClickListener(this)
            arrowView = contentLayout.findViewById(R.id.arrow)
            nameView = contentLayout.findViewById(R.id.name)
            countView = contentLayout.findViewById(R.id.count)
            wordsView = contentLayout.findViewById(R.id.words)
            statusView = contentLayout.findViewById(R.id.status)
            addView = contentLayout.findViewById(R.id.add)
            addView.setOnClickListener(this)
            (slideLayout.getChildAt(1) as ViewGroup).getChildAt(0).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    slideLayout.close()
                    when (v.id) {
                        R.id.modify -> {
                            CreateVolumeDialog.newInstance(item.id).show(action!!.fragmentManager())
                        }
                    }
                }
            })
        }

        override fun onClick(v: View) {
            // Fast repeat clicks are dropped, and a click on an open row only closes its menu.
            if (Views.isFastDoubleClick(v)) return
            if (slideLayout.isOpen) {
                slideLayout.close()
                return
            }
            when (v.id) {
                R.id.add -> action!!.createChapterInVolume(item)
                else -> {
                    val adapter: FAdapter<Any> = itemAdapter()
                    // Children sit directly after their volume, so they start at adapterPosition +
                    // 1. With the volume at position 3 and 4 children, collapsing removes index 4
                    // four times, since the list shifts each time, and then notifies the range (4,
                    // 4).
                    val index = adapterPosition + 1
                    if (item.isExpand) {
                        item.isExpand = false
                        contentLayout.isSelected = false
                        for (i in item.childs.indices) adapter.getList().removeAt(index)
                        adapter.notifyItemRangeRemoved(index, item.childs.size)
                    } else {
                        item.isExpand = true
                        contentLayout.isSelected = true
                        // Children go back in as one block at index and are announced with a
                        // single range insert.
                        adapter.addList(index, item.childs)
                        adapter.notifyItemRangeInserted(index, item.childs.size)
                        // 列表无法继续下滑时滚动到展开的位置
                        val rv = slideLayout.parent as RecyclerView
                        // canScrollVertically uses only the sign of its argument, so a positive
                        // value asks whether the list can still scroll down. If it cannot,
                        // scrolling to index brings the new rows into view.
                        if (!rv.canScrollVertically(SizeKit.dp2px(72f))) {
                            rv.scrollToPosition(index)
                        }
                    }
                    arrow(true)
                }
            }
        }

        /**
         * The angle encodes expansion: 90° when expanded and 0° when collapsed. With anim set, the
         * rotation is first reset to the opposite end, so the 400 ms animation always covers the
         * full quarter turn.
         */
        fun arrow(anim: Boolean) {
            if (item.isExpand) {
                if (anim) {
                    arrowView.rotation = 0f
                    arrowView.animate().rotation(90f).setDuration(400).start()
                } else arrowView.rotation = 90f
            } else {
                if (anim) {
                    arrowView.rotation = 90f
                    arrowView.animate().rotation(0f).setDuration(400).start()
                } else arrowView.rotation = 0f
            }
        }

        fun name() {
            nameView.text = item.name
        }

        fun count() {
            countView.text = item.count
        }

        fun words() {
            wordsView.text = item.words
        }

        fun writing() {
            // A true writing flag selects the blue variant of the arrow.
            arrowView.setImageResource(if (item.writing) R.drawable._icon_arrow_packup_blue else R.drawable._icon_arrow_packup)
        }

        fun createWatcher() {
            // The watcher is built for item.id with this holder as its listener, and an async
            // refresh starts at once. When it is skipped, the null-safe calls in startWatcher,
            // stopWatch and destroyWatcher do nothing.
            if (showSyncStatus && watcher == null) {
                watcher = WriterSync.statusManger().createSingleWatcher()
                    .init(item.id, this)
                    .refreshStatusAsync()
            }
        }

        fun startWatcher() {
            watcher?.resumeListen()
        }

        fun stopWatch() {
            watcher?.pauseListen()
        }

        fun destroyWatcher() {
            watcher?.destroy()
            // Nulling after destroy lets createWatcher build a fresh watcher on the next bind.
            watcher = null
        }

        override fun onWatchLively(status: DocumentStatus) {
            // Going through statusView.post runs the update on the main thread, whatever thread
            // delivers the callback.
            statusView.post {
                // A pending upload or download shows the pending-sync text with no icon. Otherwise
                // the text is cleared and a done icon is shown, using the night variant when
                // Skins.isNight is set.
                if (status.isUpload(true)
                    || status.isDownload(true)) {
                    statusView.text = "章节待同步"
                    Views.drawableLeft(statusView, null)
                } else {
                    statusView.text = null
                    Views.drawableLeft(statusView, if (Skins.isNight) R.drawable._icon_upload_done_night else R.drawable._icon_upload_done)
                }
            }
        }
    }
}
