/*
 * Lists the user's custom sensitive-lexicon words as rows that can be deleted or reordered by
 * dragging. onCreateViewHolder inflates the row and onBindViewHolder gives the holder its word and
 * shows it. The holder forwards taps on the row's second child to
 * SensitiveLexiconCustomAction.delete, and a long press hands the holder to the enclosing
 * SwipeRecyclerView so it can drag the row.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.bookshelf.write.sensitive.SensitiveLexiconCustomAction
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.yanzhenjie.recyclerview.SwipeRecyclerView

open class SensitiveLexiconCustomManageDelegate(val action: SensitiveLexiconCustomAction) : ItemViewDelegate<String, SensitiveLexiconCustomManageDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_sensitive_lexicon_custom_manage, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: String) {
        // Storing the word here is required before any tap, since onClick deletes whatever item
        // the holder last received and the lateinit field throws if it was never set.
        holder.item = item
        holder.valueView.text = item
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {
        lateinit var item: String
        var valueView: TextView

        init {
            itemView.setOnLongClickListener(this)
            // The background is built once per created holder, so every bind reuses the same
            // drawable.
            itemView.background = DrawableKit.border(SizeKit.dp18, Skins.color(R.color._controlBg), Skins.background1)

            val group = itemView as ViewGroup
            // The layout must keep the word's text view at index 0 and the delete control at index
            // 1, or these casts fail.
            valueView = group.getChildAt(0) as TextView
            group.getChildAt(1).setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Views.isFastDoubleClick filters repeated taps so one word is not deleted twice.
            if (Views.isFastDoubleClick(v)) {
                return
            }
            action.delete(item)
        }

        override fun onLongClick(v: View): Boolean {
            val parent = itemView.parent
            // A drag starts only when the row sits directly inside a SwipeRecyclerView; otherwise
            // the long press does nothing.
            if (parent is SwipeRecyclerView) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    itemView.outlineSpotShadowColor = 0
                }
                parent.startDrag(this)
            }
            // Returning true consumes the long press in every case, so no click follows it.
            return true
        }
    }
}
