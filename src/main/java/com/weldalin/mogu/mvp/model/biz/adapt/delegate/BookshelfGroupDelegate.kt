/*
 * Shows one bookshelf group as a list row with up to four cover thumbnails, the group name and a
 * sync-status animation driven by a per-holder document watcher. A full bind stores the item,
 * fills the name and covers, and creates a watcher only if the holder has none. A partial bind
 * with Diffs payloads refreshes only the listed fields. The watcher follows the row's lifecycle:
 * attaching resumes listening, detaching pauses it, and recycling destroys it so that the next
 * full bind builds a new one. Tapping a group that has a first cover opens the group screen;
 * otherwise a bottom menu offers rename or dissolve.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.drakeet.multitype.ItemViewDelegate
import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.T
import com.weldalin.docsync.client.DocumentStatus
import com.weldalin.docsync.client.SingleWatcher
import com.weldalin.mogu.R
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.vo.BookshelfGroup
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.db.manage.reality.GroupManager
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.view.action.FragmentAction
import com.weldalin.mogu.mvp.view.bookshelf.BookshelfCreateGroupDialog
import com.weldalin.mogu.mvp.view.bookshelf.group.GroupBookActivity
import com.weldalin.mogu.mvp.view.dialog.BottomMenuDialog
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.diff.Diffs

open class BookshelfGroupDelegate(
        val action: FragmentAction?
) : ItemViewDelegate<BookshelfGroup, BookshelfGroupDelegate.ViewHolder>() {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_bookshelf_group, parent, false)
        // The hook runs after the holder's child views are looked up, so a subclass can adjust
        // every new holder.
        return ViewHolder(view).also { onViewHolderCreated(context, it) }
    }

    /**
     * Empty here; subclasses override it to customise each holder once, right after it is built.
     */
    open fun onViewHolderCreated(context: Context, holder: ViewHolder) {
    }

    override fun onBindViewHolder(holder: ViewHolder, item: BookshelfGroup) {
        holder.item = item
        holder.name()
        holder.covers()
        holder.createWatcher()
    }

    /**
     * An empty payload list means a full rebind. Otherwise only Diffs.Payload entries are read,
     * and only their "name" and "covers" keys cause work. Other keys and payload types are
     * ignored, and no watcher is created on this path.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: BookshelfGroup, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            // This must come first, because name() and covers() read the item.
            holder.item = item
            for (o in payloads) {
                when (o) {
                    is Diffs.Payload -> {
                        for (s in o.list()) {
                            when (s) {
                                "name" -> holder.name()
                                "covers" -> holder.covers()
                                else -> { /* 忽略 */ }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Listening is active only while the row is on screen.
     */
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        holder.startWatcher()
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        holder.stopWatch()
    }

    override fun onViewRecycled(holder: ViewHolder) {
        // Recycling is the only point where the watcher is released.
        holder.destroyWatcher()
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener, SingleWatcher.SingleWatchListener {
        /**
         * Every bind sets this before name(), covers() or a click can read it.
         */
        lateinit var item: BookshelfGroup
        var watcher: SingleWatcher? = null

        /**
         * This assumes the row's root has a ViewGroup as its first child. Any other layout fails
         * here with a ClassCastException.
         */
        var groupView: ViewGroup = (itemView as ViewGroup).getChildAt(0) as ViewGroup
        /**
         * Cover slot it maps to child it+1, so the first cover is child 1 and child 0 is skipped.
         * The cover order must match item.covers.
         */
        var coversView: Array<ImageView> = Array(4) { groupView.getChildAt(it + 1) as ImageView }
        var nameView: TextView = groupView.findViewById(R.id.name)
        var statusView: LottieAnimationView = groupView.findViewById(R.id.status)

        init {
            groupView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Rapid repeated taps on the same view are dropped, so the screen or menu cannot open
            // twice.
            if (Views.isFastDoubleClick(v)) {
                return
            }

            clickGroup()
        }

        private fun clickGroup() {
            // The first cover alone decides the branch. If it is non-null, the group screen opens
            // with the group id; if it is null, the rename/dissolve menu appears. item.covers must
            // have at least one entry.
            if (item.covers[0] != null) {
                GroupBookActivity.start(itemView.context, item.id)
            } else {
                // Without a FragmentAction there is no fragment manager, so the tap does nothing.
                action ?: return
                BottomMenuDialog.show(action.fragmentManager(), arrayOf(
                        BottomMenuDialog.MenuItem(R.id.rename, R.drawable._icon_group_rename, "重命名分组"),
                        BottomMenuDialog.MenuItem(R.id.dissolve, R.drawable._icon_group_dissolution, "解散分组")
                ), View.OnClickListener { view ->
                    when (view.id) {
                        R.id.rename -> {
                            BookshelfCreateGroupDialog.newInstance(item.id).show(action.fragmentManager())
                        }
                        R.id.dissolve -> {
                            // Dissolving runs through FastTask.runIO. Its failure callback shows
                            // the error text as a short message.
                            object : FastTask<Ignore>() {
                                override fun task(): Ignore {
                                    GroupManager.dissolve(item.id)
                                    // The refresh is posted only after dissolve returns without
                                    // throwing.
                                    Events.postBookshelfRefresh()
                                    return Ignore.instance
                                }
                            }.runIO(object : FastTask.Result<Ignore>() {
                                override fun fail(error: Throwable, info: String) {
                                    T.showS(context, info)
                                }
                            })
                        }
                    }
                })
            }
        }

        fun name() {
            nameView.text = item.name
        }

        fun covers() {
            // item.covers needs at least four entries. For example, covers [a, b, null, null]
            // shows the first two slots and hides the last two.
            coversView.forEachIndexed { index, view ->
                if (item.covers[index] == null) {
                    view.visibility = View.GONE
                } else {
                    view.visibility = View.VISIBLE
                    ImageLoader.showRoundImage(context, item.covers[index], view, SizeKit.dp2, true)
                }
            }
        }

        // 在非主线程回调
        override fun onWatchLively(status: DocumentStatus) {
            // Posting to the view moves every UI change off the watcher's callback thread.
            statusView.post {
                when {
                    // The combined up/down case is checked first, so a status that also matches
                    // upload or download shows the combined icon.
                    status.isUpDown(true) -> {// 上传下载
                        statusView.visibility = View.VISIBLE
                        // 0：默认，不显示，1：上传下载中，2.等待上传下载，3.上传中，4.等待上传，5.下载中，6.等待下载
                        if (status.isRunning(true)) {//  正在上传下载
                            // The tag caches the state code already shown. A repeated status skips
                            // the work, so a second "uploading" callback does not restart a
                            // running animation.
                            if (statusView.tag != 1) {
                                statusView.tag = 1
                                statusView.setAnimation(R.raw.sync_updowning)
                                statusView.playAnimation()
                            }
                        } else {
                            if (statusView.tag != 2) {
                                statusView.tag = 2
                                // A static image replaces the animation for the waiting state.
                                statusView.setImageResource(R.drawable._icon_load_complex)
                            }
                        }
                    }
                    status.isUpload(true) -> {// 上传
                        statusView.visibility = View.VISIBLE
                        // 3.上传中，4.等待上传
                        if (status.isRunning(true)) {//  正在上传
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
                        // 5.下载中，6.等待下载
                        if (status.isRunning(true)) {//  正在下载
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
                    else -> {// 0.默认，不显示
                        // A fresh view has a null tag and is hidden once. After that, repeated
                        // idle callbacks skip the cancel and the hide.
                        if (statusView.tag == null || statusView.tag != 0) {
                            statusView.tag = 0
                            statusView.cancelAnimation()
                            statusView.visibility = View.GONE
                        }
                    }
                }
            }
        }

        fun createWatcher() {
            if (watcher == null) {
                // The watcher is bound to the current item's id with this holder as listener, and
                // the first status is fetched asynchronously. Because of the null check, a later
                // bind keeps the existing watcher.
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
            // Clearing the reference lets the next full bind create a new watcher.
            watcher?.destroy()
            watcher = null
        }
    }
}
