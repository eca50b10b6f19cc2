/*
 * Binds setting entries to rows that show their name and intro. Tapping a row opens the setting
 * editor, and the more icon opens an edit/delete bottom menu. Each ViewHolder owns one
 * SingleWatcher for its item id, and the watcher follows the row's lifecycle: it is created on a
 * full bind, resumed on attach, paused on detach and destroyed on recycle, so it only listens
 * while the row is on screen. Status callbacks switch the row between a dimmed, disabled download
 * state and its normal state. Partial binds driven by Diffs payloads refresh only the changed text
 * fields and do not touch the watcher.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.drakeet.multitype.ItemViewDelegate
import com.sellarel.fdroid.utils.L
import com.weldalin.docsync.client.DocumentStatus
import com.weldalin.docsync.client.SingleWatcher
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.SettingContentsItemVo
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.view.bookshelf.setting.CreateSettingItemActivity
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteSettingAction
import com.weldalin.mogu.mvp.view.dialog.BottomMenuDialog
import com.weldalin.mogu.mvp.view.dialog.BottomMenuDialog.MenuItem
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.diff.Diffs

/// 设定 - 设定选项
open class WriteSettingItemDelegate(
        val action: WriteSettingAction?
) : ItemViewDelegate<SettingContentsItemVo, WriteSettingItemDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_write_setting_item, parent, false)
        val holder = ViewHolder(itemView)
        onViewHolderCreated(context, holder)
        return holder
    }

    /**
     * Empty hook called once for each newly created holder, before its first bind; subclasses
     * override it to adjust the views.
     */
    open fun onViewHolderCreated(context: Context, holder: ViewHolder) {
    }

    /**
     * Sets item first because name(), intro() and createWatcher() all read it. createWatcher does
     * nothing if the holder already has a watcher, so a rebound holder keeps its existing watcher
     * until onViewRecycled clears it.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: SettingContentsItemVo) {
        holder.item = item
        holder.name()
        holder.intro()
        holder.createWatcher()
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SettingContentsItemVo, payloads: List<Any>) {
        // An empty payload list means a full rebind. Otherwise each Diffs.Payload lists the names
        // of changed fields, and only "name" and "intro" are redrawn. Other field names and
        // non-Diffs payloads are ignored, and no watcher is created on this path.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            holder.item = item
            for (payload in payloads) {
                if (payload is Diffs.Payload) {
                    for (field in payload.list()) {
                        when (field) {
                            "name" -> holder.name()
                            "intro" -> holder.intro()
                        }
                    }
                }
            }
        }
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        holder.startWatcher()
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        holder.stopWatch()
    }

    /**
     * Destroying the watcher and setting it to null here is what lets the next full bind create a
     * watcher for the new item's id.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        holder.destroyWatcher()
    }

    inner class ViewHolder(
            itemView: View
    ) : ContextViewHolder(itemView), View.OnClickListener, SingleWatcher.SingleWatchListener {
        lateinit var item: SettingContentsItemVo
        var watcher: SingleWatcher? = null
        var nameView: TextView
        var introView: TextView
        var moreView: ImageView
        /**
         * The intro's line limit is read from the layout when the holder is built, so it can be
         * restored after the download state forces the intro to one line.
         */
        private val introMaxLines: Int

        init {
            itemView.setOnClickListener(this)
            nameView = itemView.findViewById(R.id.name)
            introView = itemView.findViewById(R.id.intro)
            moreView = itemView.findViewById(R.id.more)
            introMaxLines = introView.maxLines
            moreView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (itemView == v) {
                CreateSettingItemActivity.start(context, item.categoryId, item.id)
            } else if (moreView == v) {
                // Ignores rapid repeat taps so the menu is not shown twice.
                if (Views.isFastDoubleClick(v)) return

                // The action must be non-null by this point, because the !! throws otherwise. The
                // menu callback receives the chosen MenuItem and dispatches on its id.
                BottomMenuDialog.show(action!!.fragmentManager(), arrayOf(
                        MenuItem(R.id.modify, R.drawable._icon_setting_edit, "编辑设定"),
                        MenuItem(R.id.delete, R.drawable._icon_trash, "删除设定")
                )) {
                    when (it.id) {
                        R.id.modify -> CreateSettingItemActivity.start(context, item.categoryId, item.id)
                        R.id.delete -> action.deleteSettingItem(item)
                    }
                }
            }
        }

        fun name() {
            nameView.text = item.name
        }

        fun intro() {
            introView.text = item.intro
        }

        fun createWatcher() {
            L.d("nodawang", "createWatcher:" + item.id)
            if (watcher == null) {
                watcher = WriterSync.statusManger()
                        .createSingleWatcher()
                        .init(item.id, this)
                        .refreshStatusAsync()
            }
        }

        fun startWatcher() {
            L.d("nodawang", "startWatcher:" + item.id)
            watcher?.resumeListen()
        }

        fun stopWatch() {
            L.d("nodawang", "stopWatch:" + item.id)
            watcher?.pauseListen()
        }

        fun destroyWatcher() {
            L.d("nodawang", "destroyWatcher:" + item.id)
            watcher?.destroy()
            watcher = null
        }

        override fun onWatchLively(status: DocumentStatus) {
            // Posted to nameView so that the view changes run on the UI thread, whatever thread
            // the watcher reports from.
            nameView.post {
                // While the document is downloading, the row is disabled and dimmed to 0.3 alpha.
                // Its intro is replaced by a one-line status text, which differs depending on
                // whether the download is running or still waiting.
                if (status.isDownload(false)) {
                    itemView.isEnabled = false
                    nameView.alpha = 0.3f
                    introView.alpha = 0.3f
                    introView.maxLines = 1
                    introView.text = when {
                        status.isRunning(false) -> "内容下载中"
                        else -> "内容等待下载"
                    }
                } else {
                    // Otherwise clicks, full alpha and the original line limit are restored. The
                    // intro is redrawn from the item because the status text may have overwritten
                    // it.
                    itemView.isEnabled = true
                    nameView.alpha = 1f
                    introView.alpha = 1f
                    introView.maxLines = introMaxLines
                    intro()
                }
            }
        }
    }
}
