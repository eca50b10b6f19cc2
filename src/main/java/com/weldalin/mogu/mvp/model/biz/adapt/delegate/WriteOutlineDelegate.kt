/*
 * Binds outline entries to list rows that show a title and content, and ties each row to a
 * document-status watcher that can dim and disable the row. The watcher is created on a full bind,
 * resumed when the row attaches to the window, paused on detach and destroyed on recycle, so a
 * holder keeps at most one watcher between recycles. Tapping the row, or choosing edit from the
 * more menu, opens CreateOutlineActivity for the item, while delete is forwarded to the
 * WriteOutlineAction. Partial binds refresh only the fields named in diff payloads.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.docsync.client.DocumentStatus
import com.weldalin.docsync.client.SingleWatcher
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.OutlineContentsVo
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.view.bookshelf.outline.CreateOutlineActivity
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteOutlineAction
import com.weldalin.mogu.mvp.view.dialog.BottomMenuDialog
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.diff.Diffs

/**
 * 大纲
 */
open class WriteOutlineDelegate(val action: WriteOutlineAction) : ItemViewDelegate<OutlineContentsVo, WriteOutlineDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): WriteOutlineDelegate.ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_write_outline, parent, false))
        onViewHolderCreated(context, holder)
        return holder
    }

    /**
     * This empty hook runs after every holder is inflated, so subclasses can override it to adjust
     * the new holder before it is returned.
     */
    open fun onViewHolderCreated(context: Context, holder: ViewHolder) {

    }

    override fun onBindViewHolder(holder: WriteOutlineDelegate.ViewHolder, item: OutlineContentsVo) {
        holder.item = item
        holder.title()
        holder.content()
        holder.createWatcher()
    }

    override fun onBindViewHolder(holder: WriteOutlineDelegate.ViewHolder, item: OutlineContentsVo, payloads: List<Any>) {
        // An empty payload list means a full rebind, which also creates the watcher. A partial
        // bind only refreshes named fields and leaves the watcher as it is.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
            return
        }
        holder.item = item
        for (obj in payloads) {
            // Payload objects of other types and null field names are skipped. Only "title" and
            // "content" cause a refresh, and any other field name is ignored.
            if(obj !is Diffs.Payload) continue
            for (field in obj.list()) {
                if (field == null) continue
                when (field) {
                    "title" -> holder.title()
                    "content" -> holder.content()
                }
            }
        }
    }

    override fun onViewAttachedToWindow(holder: WriteOutlineDelegate.ViewHolder) {
        holder.startWatcher()
    }

    override fun onViewDetachedFromWindow(holder: WriteOutlineDelegate.ViewHolder) {
        holder.stopWatch()
    }

    // 被回收到缓存池时调用
    override fun onViewRecycled(holder: WriteOutlineDelegate.ViewHolder) {
        holder.destroyWatcher()
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView),
        View.OnClickListener, SingleWatcher.SingleWatchListener {
        lateinit var item: OutlineContentsVo
        var watcher: SingleWatcher? = null

        var titleView: TextView
        var contentView: TextView
        var moreView: ImageView
        /**
         * The layout's original line limit is captured here, before the watcher can shrink content
         * to one line, so it can be restored when the status changes back.
         */
        private val defaultMaxLines: Int
        init {
            itemView.setOnClickListener(this)
            titleView = itemView.findViewById(R.id.title)
            contentView = itemView.findViewById(R.id.content)
            defaultMaxLines = contentView.maxLines
            moreView = itemView.findViewById(R.id.more)
            moreView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // The method returns early when Views.isFastDoubleClick reports the tap as a fast
            // repeat on the same view.
            if (Views.isFastDoubleClick(v)) return
            if (itemView == v) {
                CreateOutlineActivity.start(context, item.bookId, item.id)
            } else if (moreView == v) {
                BottomMenuDialog.show(action.fragmentManager(),
                    arrayOf(
                        BottomMenuDialog.MenuItem(R.id.modify, R.drawable._icon_outline_edit, "编辑大纲"),
                        BottomMenuDialog.MenuItem(R.id.delete, R.drawable._icon_trash, "删除大纲")
                    ),
                    View.OnClickListener {
                        if (it.id == R.id.delete) {
                            action.deleteOutline(item)
                        } else if (it.id == R.id.modify) {
                            CreateOutlineActivity.start(context, item.bookId, item.id)
                        }
                    }
                )
            }
        }

        fun title() {
            titleView.text = item.title
        }

        fun content() {
            contentView.text = item.content
        }

        fun createWatcher() {
            // The null check keeps a rebind of the same holder from creating a second watcher.
            if (watcher == null) {
                watcher =  WriterSync.statusManger().createSingleWatcher().init(item.id, this).refreshStatusAsync()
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
            // Clearing the reference lets the next full bind create a fresh watcher for the item
            // it binds.
            watcher = null
        }

        // 切到主线程刷新下载状态
        override fun onWatchLively(status: DocumentStatus) {
            titleView.post {
                // When status.isDownload(false) holds, the row view itself is disabled (the more
                // button stays enabled). Title and content fade to 30% opacity, and content
                // collapses to one line with placeholder text chosen by status.isRunning(false).
                // Otherwise opacity, the saved line limit and the item's content are restored.
                if (status.isDownload(false)) {
                    this.itemView.isEnabled = false
                    titleView.alpha = .3F
                    contentView.alpha = .3F
                    contentView.maxLines = 1
                    contentView.text = if (status.isRunning(false)) "内容下载中" else "内容未下载"
                } else {
                    this.itemView.isEnabled = true
                    titleView.alpha = 1F
                    contentView.alpha = 1F
                    contentView.maxLines = defaultMaxLines
                    content()
                }
            }
        }
    }
}
