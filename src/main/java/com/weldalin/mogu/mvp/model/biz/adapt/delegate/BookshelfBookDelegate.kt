/*
 * Shows a bookshelf book card with its cover, its name, a background colour taken from the cover,
 * and an icon or animation for its sync status. A full bind fills the name and cover and creates a
 * status watcher. A bind with Diffs.Payload keys refreshes only "cover" and/or "name". The watcher
 * follows the holder's lifecycle: it is created on bind, resumed on attach, paused on detach, and
 * destroyed and cleared on recycle, so a new one is made on the next bind. A click opens the
 * chapter screen. A long click opens a panel dialog, but only when a FragmentAction was supplied.
 * Subclasses can hook into holder creation.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.palette.graphics.Palette

import com.airbnb.lottie.LottieAnimationView
import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.docsync.client.DocumentStatus
import com.weldalin.docsync.client.SingleWatcher
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.BookshelfBook
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.action.FragmentAction
import com.weldalin.mogu.mvp.view.bookshelf.BookshelfBookPanelDialog
import com.weldalin.mogu.mvp.view.bookshelf.chapter.ChapterHomeActivity
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.diff.Diffs

open class BookshelfBookDelegate(val action: FragmentAction?) : ItemViewDelegate<BookshelfBook, BookshelfBookDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bookshelf_book, parent, false))
        // Subclasses get the new holder here before it is first bound.
        onViewHolderCreated(context, holder)
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, item: BookshelfBook) {
        holder.item = item
        holder.name()
        holder.cover()
        holder.createWatcher()
    }

    override fun onBindViewHolder(holder: ViewHolder, item: BookshelfBook, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            holder.item = item
            // Payload entries that are not Diffs.Payload are ignored, as are unknown keys. If a
            // payload lists both keys, both parts are redrawn.
            for (o in payloads) {
                if (o is Diffs.Payload) {
                    for (key in o.list()) {
                        when (key) {
                            "cover" -> holder.cover()
                            "name" -> holder.name()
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

    override fun onViewRecycled(holder: ViewHolder) {
        holder.destroyWatcher()
    }

    /**
     * Does nothing by default and exists to be overridden.
     */
    open fun onViewHolderCreated(context: Context, holder: ViewHolder) {

    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener, SingleWatcher.SingleWatchListener, View.OnLongClickListener {

        /**
         * Set on every bind, including partial ones, so clicks and callbacks always use the latest
         * item.
         */
        lateinit var item: BookshelfBook
        var watcher: SingleWatcher? = null

        var groupView: ViewGroup
        var coverView: ImageView
        var bgView: View
        var nameView: TextView
        var statusView: LottieAnimationView

        init {
            val container = itemView as ViewGroup
            // The card's content sits in the first child of the root, which is the view that
            // receives clicks and long clicks.
            groupView = container.getChildAt(0) as ViewGroup

            groupView.setOnClickListener(this)
            groupView.setOnLongClickListener(this)

            coverView = groupView.findViewById(R.id.cover)
            bgView = groupView.findViewById(R.id.bg)
            nameView = groupView.findViewById(R.id.name)
            statusView = groupView.findViewById(R.id.status)
        }

        override fun onClick(v: View) {
            if (Views.isFastDoubleClick(v)) return
            clickBook()
        }

        private fun clickBook() {
            ChapterHomeActivity.start(context, item.id)
        }

        override fun onLongClick(v: View): Boolean {
            action?.also {
                BookshelfBookPanelDialog.newInstance(item.id).show(it.fragmentManager())
            }
            // Returning true consumes the long press even when no dialog is shown.
            return true
        }

        fun name() {
            nameView.text = item.name
        }

        /**
         * The cover is loaded twice: once into coverView, and again as a bitmap so Palette can
         * work out the card's background colour.
         */
        fun cover() {
            ImageLoader.normal(itemView.context, coverView, item.cover)
            // The URL is captured so that a late result can be checked against the item the holder
            // shows now.
            val boundCover = item.cover
            ImageLoader.loadBitmap(context, boundCover, object : ImageLoader.BitmapTarget() {
                override fun onReady(bitmap: Bitmap) {
                    Palette.from(bitmap).generate(object : Palette.PaletteAsyncListener {
                        override fun onGenerated(palette: Palette?) {
                            // If there is no palette or no dominant swatch, the code falls back to
                            // the same default colour used when loading fails.
                            if (palette != null && palette.dominantSwatch != null) {
                                val mainColor = palette.dominantSwatch!!.rgb
                                draw(mainColor)
                            } else {
                                onLoadFailed(null)
                            }
                        }
                    })
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    draw(Skins.color(R.color._bookCardBg))
                }

                private fun draw(mainColor: Int) {
                    // The callback is dropped if the holder has been rebound to a different cover
                    // since the load began, so a slow load cannot colour another book's card.
                    if (item.cover != boundCover) return
                    bgView.setBackgroundColor(mainColor)
                    nameView.setBackgroundColor(Skins.color(R.color._bookCardShadow))
                }
            })
        }

        override fun onWatchLively(status: DocumentStatus) {
            // The UI change is posted to the view's thread, whichever thread the watcher reports
            // from. The checks run in order: up-down first, then upload, then download. The first
            // match wins.
            statusView.post {
                if (status.isUpDown(true)) {
                    statusView.visibility = View.VISIBLE
                    if (status.isRunning(true)) {
                        // The tag records which of the states 0 to 6 is on screen. Repeated
                        // reports of the same state therefore don't restart the animation or reset
                        // the image. For example, two "running upload" reports in a row leave tag
                        // 3 and play sync_uploading only once.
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
                } else if (status.isUpload(true)) {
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
                } else if (status.isDownload(true)) {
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
                } else {
                    // For a tag of null, tag != 0 is already true, so the first state report that
                    // matches no branch sets tag 0 and hides the view.
                    if (statusView.tag == null || statusView.tag != 0) {
                        statusView.tag = 0
                        statusView.cancelAnimation()
                        statusView.visibility = View.GONE
                    }
                }
            }
        }

        fun createWatcher() {
            // A holder makes a watcher only once, for the item it is bound to at the time. Only
            // destroyWatcher clears it, so a rebind that comes without a recycle keeps the
            // existing watcher.
            if (watcher == null) {
                watcher = WriterSync.statusManger().createSingleWatcher().init(item.id, this).refreshStatusAsync()
            }
        }

        fun startWatcher() {
            watcher?.resumeListen()
        }

        fun stopWatch() {
            watcher?.pauseListen()
        }

        fun destroyWatcher() {
            // Setting the watcher to null lets createWatcher build a new one on the next bind.
            // Start and stop do nothing while it is null.
            watcher?.destroy()
            watcher = null
        }
    }

}
