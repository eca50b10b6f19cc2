/*
 * Binds a BookshelfWriting entry to a bookshelf row in a MultiType list and handles taps on that
 * row. A full bind runs every per-field setter. A partial bind runs only the setters whose keys
 * appear in a Diffs.Payload. Each setter reads the holder's current item, so the item is stored
 * before any setter runs. A book id of -1 turns the row into a create-book entry: the action label
 * changes, the more button is disabled, and a tap on the writing button goes to the host's create
 * flow instead of the editor.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drakeet.multitype.ItemViewDelegate
import com.sellarel.diffuseimageview.DiffuseImageView
import com.weldalin.mogu.R
import com.weldalin.mogu.data.doo.WriteContext
import com.weldalin.mogu.data.vo.BookshelfWriting
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.view.bookshelf.BookshelfBookPanelDialog
import com.weldalin.mogu.mvp.view.bookshelf.BookshelfHomeAction
import com.weldalin.mogu.mvp.view.bookshelf.chapter.ChapterHomeActivity
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteActivity
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.diff.Diffs

/**
 * The action is the host's callback. It supplies the fragment manager for the book panel and the
 * create-book flow.
 */
class BookshelfWritingDelegate(val action: BookshelfHomeAction) : ItemViewDelegate<BookshelfWriting, BookshelfWritingDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_bookshelf_writing, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: BookshelfWriting) {
        // This must be set before the setters, because each one reads item and the lateinit
        // property would throw if it were unset.
        holder.item = item
        holder.bookId()
        holder.name()
        holder.cover()
        holder.chapter()
        holder.wordTotal()
    }

    override fun onBindViewHolder(holder: ViewHolder, item: BookshelfWriting, payloads: List<Any>) {
        // An empty payload list means a full rebind, so every field is refreshed.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            holder.item = item
            for (payload in payloads) {
                // Payloads that are not Diffs.Payload are skipped, as are unrecognised keys. For
                // example, a payload listing name and cover refreshes only those two views and
                // leaves the rest as they are.
                if (payload is Diffs.Payload) {
                    for (key in payload.list()) {
                        when (key) {
                            "bookId" -> holder.bookId()
                            "name" -> holder.name()
                            "cover" -> holder.cover()
                            "chapter" -> holder.chapter()
                            "wordTotal" -> holder.wordTotal()
                        }
                    }
                }
            }
        }
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener {
        lateinit var item: BookshelfWriting

        var coverView: DiffuseImageView
        var nameView: TextView
        var chapterView: TextView
        var wordTotalView: TextView
        var moreView: View
        var writingView: TextView

        init {
            // The row, the more button and the writing button share this one listener, and onClick
            // tells them apart by view id.
            itemView.setOnClickListener(this)
            coverView = itemView.findViewById(R.id.cover)
            nameView = itemView.findViewById(R.id.name)
            chapterView = itemView.findViewById(R.id.chapter)
            wordTotalView = itemView.findViewById(R.id.wordTotal)
            moreView = itemView.findViewById(R.id.more)
            moreView.setOnClickListener(this)
            writingView = itemView.findViewById(R.id.writing)
            writingView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // A second tap that comes too soon after the last one on the same view is dropped.
            if (Views.isFastDoubleClick(v)) {
                return
            }
            when (v.id) {
                R.id.more -> clickMore()
                R.id.writing -> clickWriting()
                else -> {
                    // -1 marks the placeholder entry for creating a new book
                    if (item.bookId != -1L) {
                        ChapterHomeActivity.start(context, item.bookId)
                    }
                }
            }
        }

        private fun clickMore() {
            // The panel is keyed only by book id. It is unreachable for the -1 entry because
            // bookId() disables the more button.
            BookshelfBookPanelDialog.newInstance(item.bookId).show(action.fragmentManager())
        }

        private fun clickWriting() {
            if (item.bookId == -1L) {
                action.showCreateBook()
            } else {
                // The editor opens at the volume and chapter stored on the item.
                val writeContext = WriteContext(item.bookId, item.volumeId, item.chapterId)
                WriteActivity.start(itemView.context, writeContext)
            }
        }

        fun bookId() {
            // The more button is dimmed to 0.2 alpha and disabled. The normal branch must restore
            // both, since a recycled holder may have shown the create-book entry before.
            if (item.bookId == -1L) {
                writingView.text = "创建新书"
                moreView.isEnabled = false
                moreView.alpha = 0.2f
            } else {
                writingView.text = "继续码字"
                moreView.isEnabled = true
                moreView.alpha = 1f
            }
        }

        fun name() {
            nameView.text = item.name
        }

        fun cover() {
            // Clears the old cover, loads asynchronously and sets the cover only when the bitmap
            // arrives for the still-bound cover, sized 93×124 dp with 6 dp corners.
            val requested = item.cover
            coverView.setImageBitmap(null)
            ImageLoader.loadTargetBitmap(context, requested, SizeKit.dp6, true, true, true, SizeKit.dp2px(93f), SizeKit.dp2px(124f), object : ImageLoader.BitmapTarget() {
                override fun onReady(bitmap: Bitmap) {
                    if (item.cover == requested) {
                        coverView.setImageBitmap(bitmap)
                    }
                }
            })
        }

        fun chapter() {
            chapterView.text = item.chapter
        }

        /**
         * The value is shown as it is, with no formatting or units added here.
         */
        fun wordTotal() {
            wordTotalView.text = item.wordTotal
        }
    }
}
