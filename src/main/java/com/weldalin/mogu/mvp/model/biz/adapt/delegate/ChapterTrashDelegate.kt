/*
 * Shows trashed chapters as swipeable rows. Each row's hidden buttons recover or delete the
 * chapter through the supplied action, and a tap on its content opens the detail screen. Each
 * holder owns at most one sync status watcher: it is created on a full bind, resumed on attach,
 * paused on detach and destroyed on recycle. The watcher's callbacks write an upload or download
 * label into the status view. One SlideHelper is shared by all rows so that their open and closed
 * states are coordinated.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.d.lib.slidelayout.SlideLayout
import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.docsync.client.DocumentStatus
import com.weldalin.docsync.client.SingleWatcher
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.ChapterTrashVo
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.view.bookshelf.chapter.ChapterTrashAction
import com.weldalin.mogu.mvp.view.bookshelf.chapter.ChapterTrashDetailActivity
import com.weldalin.mogu.tool.util.SlideHelper
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.diff.Diffs

class ChapterTrashDelegate(val action: ChapterTrashAction) : ItemViewDelegate<ChapterTrashVo, ChapterTrashDelegate.ViewHolder>() {
    /**
     * Shared by every holder this delegate creates, so a touch on one row's slide layout can close
     * the others through closeAll, and state changes are reported to one place.
     */
    private val mSlideHelper = SlideHelper()

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_chapter_trash, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ChapterTrashVo) {
        // A recycled holder may still be swiped open from its previous item; closing it without
        // animation keeps the new row from showing stale buttons.
        if (holder.slideLayout.isOpen) {
            holder.slideLayout.setOpen(false, false)
        }
        holder.item = item

        holder.titleView.text = item.title
        holder.nameView.text = item.name
        holder.wordsView.text = item.wordsStr
        holder.timeView.text = item.timeStr
        holder.timeView.setTextColor(item.timeColor)
        // Because createWatcher keeps any existing watcher, a new one is built only after
        // destroyWatcher has cleared it on recycle.
        holder.createWatcher()
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ChapterTrashVo, payloads: List<Any>) {
        // Empty payloads mean a full rebind; otherwise only the item reference is replaced and the
        // text views keep their current values.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            holder.item = item
            for (payload in payloads) {
                if (payload is Diffs.Payload) {
                    for (s in payload.list()) {
                    }
                }
            }
        }
    }

    /**
     * Together with the detach override, this makes the watcher listen only while the row is on
     * screen.
     */
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        holder.startWatcher()
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        holder.stopWatch()
    }

    /**
     * Destroys and nulls the watcher so that the next bind creates a fresh one for the new item.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        holder.destroyWatcher()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, SingleWatcher.SingleWatchListener {
        /**
         * Set on every bind before clicks or createWatcher read it; reading it before the first
         * bind throws.
         */
        lateinit var item: ChapterTrashVo
        var watcher: SingleWatcher? = null

        var slideLayout: SlideLayout
        var contentLayout: ViewGroup
        var titleView: TextView
        var nameView: TextView
        var wordsView: TextView
        var timeView: TextView
        var statusView: TextView

        init {
            // The layout root must be a SlideLayout whose child 0 is the content and child 1 the
            // button container, or these casts fail.
            slideLayout = itemView as SlideLayout
            slideLayout.setOnStateChangeListener(object : SlideLayout.OnStateChangeListener() {
                // Returning false does not intercept the touch; the call only closes the other
                // open rows.
                override fun onInterceptTouchEvent(layout: SlideLayout): Boolean {
                    mSlideHelper.closeAll(layout)
                    return false
                }

                override fun onStateChanged(layout: SlideLayout, open: Boolean) {
                    mSlideHelper.onStateChanged(layout, open)
                }
            })

            val contentLayout = slideLayout.getChildAt(0) as ViewGroup
            this.contentLayout = contentLayout
            contentLayout.setOnClickListener(this)
            titleView = contentLayout.findViewById(R.id.title)
            nameView = contentLayout.findViewById(R.id.name)
            wordsView = contentLayout.findViewById(R.id.words)
            timeView = contentLayout.findViewById(R.id.time)
            statusView = contentLayout.findViewById(R.id.status)

            // Only the first two children get the listener, and it chooses the action by view id,
            // so other ids just close the row.
            val buttonLayout = slideLayout.getChildAt(1) as ViewGroup
            val listener = View.OnClickListener {
                // Closes the row before running the action so it is not left open afterwards.
                slideLayout.close()
                when (it.id) {
                    R.id.recover -> action.recoverChapter(item)
                    R.id.delete -> action.deleteChapter(item)
                }
            }
            buttonLayout.getChildAt(0).setOnClickListener(listener)
            buttonLayout.getChildAt(1).setOnClickListener(listener)
        }

        override fun onClick(v: View) {
            if (Views.isFastDoubleClick(v)) return
            // A tap on an open row only closes it; the detail screen opens only from the closed
            // state.
            if (slideLayout.isOpen) {
                slideLayout.close()
            } else {
                ChapterTrashDetailActivity.start(itemView.context, item.id)
            }
        }

        fun createWatcher() {
            // A new watcher is initialised with the item id and this holder as its listener, then
            // asked to refresh its status asynchronously.
            watcher = watcher ?: WriterSync.statusManger().createSingleWatcher().init(item.id, this).refreshStatusAsync()
        }

        fun startWatcher() {
            watcher?.resumeListen()
        }

        fun stopWatch() {
            watcher?.pauseListen()
        }

        fun destroyWatcher() {
            watcher?.destroy()
            watcher = null
        }

        override fun onWatchLively(status: DocumentStatus) {
            // Posting to the view moves the text change onto the UI thread, whatever thread
            // delivers the status.
            statusView.post {
                // Upload is checked before download, so a status matching both shows the upload
                // label; a status matching neither clears the label.
                if (status.isUpload(false)) {
                    statusView.text = if (status.isRunning(false)) "上传中" else "未上传"
                } else if (status.isDownload(false)) {
                    statusView.text = if (status.isRunning(false)) "下载中" else "未下载"
                } else {
                    statusView.text = null
                }
            }
        }
    }
}
