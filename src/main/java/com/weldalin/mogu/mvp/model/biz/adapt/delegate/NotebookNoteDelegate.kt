/*
 * Binds note rows in a notebook list and reflects each note's sync state on the row. The delegate
 * inflates the row, fills it from a NotebookNoteVo, and on a diff payload redraws only the named
 * parts. Each ViewHolder owns one SingleWatcher bound to the note id. The watcher is created on
 * full bind, resumed on attach, paused on detach and destroyed on recycle. Row clicks open the
 * note editor, while the more button opens a menu to recolor, move or delete the note.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.weldalin.docsync.client.DocumentStatus
import com.weldalin.docsync.client.SingleWatcher
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.NotebookNoteVo
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.action.FragmentAction
import com.weldalin.mogu.mvp.view.dialog.BottomOptionDialog
import com.weldalin.mogu.mvp.view.notebook.CreateNoteActivity
import com.weldalin.mogu.mvp.view.notebook.NoteMoveFolderDialog
import com.weldalin.mogu.mvp.view.task.NoteChangeColorTask
import com.weldalin.mogu.mvp.view.task.NoteDeleteTask
import com.weldalin.mogu.tool.util.Values
import com.weldalin.mogu.tool.util.diff.Diffs

/**
 * action supplies the fragment manager for dialogs and the host passed to the note tasks;
 * subclasses can extend holder setup through onViewHolderCreated.
 */
open class NotebookNoteDelegate(private var action: FragmentAction) : ContextDelegate<NotebookNoteVo, NotebookNoteDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_notebook_note, parent, false)
        return ViewHolder(view).apply { onViewHolderCreated(context, this) }
    }

    /**
     * Full bind sets item first because every display method reads it, and createWatcher runs last
     * so the watcher is built for this item's id.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: NotebookNoteVo) {
        holder.item = item
        holder.style()
        holder.displayTitle()
        holder.displayContent()
        holder.time()
        holder.createWatcher()
    }

    /**
     * An empty payload list means a full rebind. Otherwise only names carried by Diffs.Payload are
     * redrawn, so a payload listing "time" and "style" updates the time text and color bar and
     * leaves the title, summary and watcher as they are. Unknown names and non-Payload objects are
     * ignored.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: NotebookNoteVo, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            holder.item = item
            for (i in payloads) {
                if (i is Diffs.Payload) {
                    for (s in i.list()) {
                        when (s) {
                            "displayContent" -> holder.displayContent()
                            "time" -> holder.time()
                            "style" -> holder.style()
                            "displayTitle" -> holder.displayTitle()
                        }
                    }
                }
            }
        }
    }

    /**
     * Status callbacks are only resumed while the row is on screen; the watcher must already
     * exist, otherwise the safe call does nothing.
     */
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        holder.startWatcher()
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        holder.stopWatch()
    }

    /**
     * Releasing the watcher here sets it to null, so the next full bind of this holder creates a
     * new one.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        holder.destroyWatcher()
    }

    /**
     * Empty hook called once per new holder, right after construction.
     */
    open fun onViewHolderCreated(context: Context, holder: ViewHolder) {

    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener, SingleWatcher.SingleWatchListener {
        lateinit var item: NotebookNoteVo
        var colorView: View
        var titleView: TextView
        var summaryView: TextView
        var timeView: TextView
        var moreView: ImageView
        var statusView: LottieAnimationView
        var spanContent: SpannableStringBuilder? = null // 富文本
        var spanTitle: SpannableStringBuilder? = null // 富文本
        var watcher: SingleWatcher? = null

        init {
            (itemView as ViewGroup).setOnClickListener(this)
            // Children are taken by index, so the layout must keep this order: color bar, title,
            // summary, time, more button, status animation.
            colorView = itemView.getChildAt(0)
            titleView = itemView.getChildAt(1) as TextView
            summaryView = itemView.getChildAt(2) as TextView
            timeView = itemView.getChildAt(3) as TextView
            moreView = itemView.getChildAt(4) as ImageView
            moreView.setOnClickListener(this)
            statusView = itemView.getChildAt(5) as LottieAnimationView
        }

        override fun onClick(v: View) {
            if (v == moreView) {
                onClickMoreView()
            } else {
                // Any click other than the more button opens the editor for the bound note.
                CreateNoteActivity.modify(context, item.id)
            }
        }

        private fun onClickMoreView() {
            // The heading wraps the title after passing it through Values.substring with 8 and
            // "..." as arguments.
            val title = "对《" + Values.substring(item.title, 8, "...") + "》进行以下操作"
            BottomOptionDialog.show(action.fragmentManager(), title, arrayOf(
                    BottomOptionDialog.OptionItem(R.id.color, "更改笔记颜色"),
                    BottomOptionDialog.OptionItem(R.id.move, "移至文件夹"),
                    BottomOptionDialog.OptionItem(R.id.delete, "删 除")
            )) {
                when (it.id) {
                    // After a recolor, only the color bar is restyled, in place on the bound item.
                    R.id.color -> NoteChangeColorTask(context, action, item.id, item.color) { color ->
                        item.color = color
                        style()
                    }
                    R.id.move -> NoteMoveFolderDialog.newInstance(item.folderId, item.id).setCallback {
                        // Only the item's folderId is changed; the row is not redrawn or removed.
                        item.folderId = it
                    }.show(action.fragmentManager())
                    R.id.delete -> NoteDeleteTask(context, action, item.id) {
                        // Removal from the adapter happens inside the task callback.
                        itemAdapter.removeNotify(item)
                    }
                }
            }
        }

        fun style() {
            // Color.parseColor throws IllegalArgumentException if item.color cannot be parsed.
            colorView.setBackgroundColor(Color.parseColor(item.color))
        }

        fun displayTitle() {
            if (item.highlight != null) {
                // The builder is reused across binds and cleared, so old text and spans do not
                // carry over.
                if (spanTitle == null) spanTitle = SpannableStringBuilder() else spanTitle!!.clear()
                spanTitle!!.append(item.displayTitle)
                // The same highlight ranges are applied to the title and the content. setSpan
                // throws if a range falls outside the appended text.
                item.highlight!!.forEach { (first, second) -> spanTitle!!.setSpan(ForegroundColorSpan(Skins.primary), first, second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
                titleView.text = spanTitle
            } else {
                titleView.text = item.displayTitle
            }
        }

        fun displayContent() {
            if (item.highlight != null) {
                if (spanContent == null) spanContent = SpannableStringBuilder() else spanContent!!.clear()
                spanContent!!.append(item.displayContent)
                item.highlight!!.forEach { (first, second) -> spanContent!!.setSpan(ForegroundColorSpan(Skins.primary), first, second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
                summaryView.text = spanContent
            } else {
                summaryView.text = item.displayContent
            }
        }

        fun time() {
            timeView.text = item.timeStr
        }

        /**
         * Callbacks are posted to the view's thread. The tag caches the last shown state, so
         * repeated reports of the same state do not restart the animation or reset the image.
         * Codes 1/2 are up-down running or idle, 3/4 are upload, 5/6 are download and 0 is hidden.
         */
        override fun onWatchLively(status: DocumentStatus) {
            statusView.post {
                when {
                    // Branch order sets priority: a status that is both up-down and upload shows
                    // the up-down icons.
                    status.isUpDown(true) -> {
                        statusView.visibility = View.VISIBLE
                        // 上下行状态
                        if (status.isRunning(true)) {
                            // For example, three reports in a row of up-down running start the
                            // animation once; the later two find tag 1 and skip.
                            if (statusView.tag != 1) {
                                statusView.tag = 1
                                statusView.setAnimation(R.raw.sync_updowning)
                                statusView.playAnimation()
                            }
                        } else {
                            if (statusView.tag != 2) {
                                statusView.tag = 2
                                statusView.setImageResource(R.drawable._icon_load_complex)
                            }
                        }
                    }
                    status.isUpload(true) -> {
                        statusView.visibility = View.VISIBLE
                        if (status.isRunning(true)) {
                            if (statusView.tag != 3) {
                                statusView.tag = 3
                                statusView.setAnimation(R.raw.sync_uploading)
                                statusView.playAnimation()
                            }
                        } else {
                            if (statusView.tag != 4) {
                                statusView.tag = 4
                                statusView.setImageResource(R.drawable._icon_waitting_upload)
                            }
                        }
                    }
                    status.isDownload(true) -> {
                        statusView.visibility = View.VISIBLE
                        if (status.isRunning(true)) {
                            if (statusView.tag != 5) {
                                statusView.tag = 5
                                statusView.setAnimation(R.raw.sync_downloading)
                                statusView.playAnimation()
                            }
                        } else {
                            if (statusView.tag != 6) {
                                statusView.tag = 6
                                statusView.setImageResource(R.drawable._icon_waitting_download)
                            }
                        }
                    }
                    else -> {
                        // 隐藏
                        if (statusView.tag != 0) {
                            statusView.tag = 0
                            statusView.cancelAnimation()
                            statusView.visibility = View.GONE
                        }
                    }
                }
            }
        }

        fun createWatcher() {
            // A watcher is created only when the holder has none, so rebinding a holder that still
            // has one keeps its existing watcher.
            if (watcher == null) {
                watcher = WriterSync.statusManger().createSingleWatcher()
                // The result of refreshStatusAsync is stored as the watcher, so that call's return
                // value is what the holder keeps.
                watcher = watcher!!.init(item.id, this).refreshStatusAsync()
            }
        }

        fun startWatcher() {
            watcher?.resumeListen()
        }

        fun stopWatch() {
            watcher?.pauseListen()
        }

        fun destroyWatcher() {
            // Setting the field to null after destroy lets the later lifecycle calls skip through
            // their safe calls and lets createWatcher run again.
            watcher?.destroy()
            watcher = null
        }
    }
}
