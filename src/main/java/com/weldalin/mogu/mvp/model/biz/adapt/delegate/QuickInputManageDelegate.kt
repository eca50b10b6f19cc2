/*
 * Shows each quick-input string as a row in a multitype list that can be deleted or dragged.
 * onCreateViewHolder inflates the row and onBindViewHolder stores the string on the holder and
 * displays it. The holder sends taps on the row's second child to QuickInputManageAction.delete,
 * and a long press on the row starts a drag in the enclosing SwipeRecyclerView.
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
import com.weldalin.mogu.mvp.view.bookshelf.write.quick.QuickInputManageAction
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.yanzhenjie.recyclerview.SwipeRecyclerView

open class QuickInputManageDelegate(val action: QuickInputManageAction) : ItemViewDelegate<String, QuickInputManageDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_quick_input_manage, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: String) {
        // The holder must be bound before any tap, because onClick reads this lateinit field and
        // would throw on a holder that was never bound.
        holder.item = item
        holder.valueView.text = item
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {
        lateinit var item: String
        var valueView: TextView

        init {
            itemView.setOnLongClickListener(this)
            // The border background is applied once when the holder is created, not on each bind,
            // so recycled rows keep it without redoing the work.
            itemView.background = DrawableKit.border(SizeKit.dp18, Skins.color(R.color._controlBg), Skins.background1)

            val group = itemView as ViewGroup
            // Children are looked up by position, so the layout must keep the text view first and
            // the delete control second.
            valueView = group.getChildAt(0) as TextView
            group.getChildAt(1).setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // A tap that Views.isFastDoubleClick flags is dropped, so a quick second tap cannot
            // request a second delete.
            if (Views.isFastDoubleClick(v)) {
                return
            }
            action.delete(item)
        }

        override fun onLongClick(v: View): Boolean {
            val parent = itemView.parent
            if (parent is SwipeRecyclerView) {
                // The spot shadow colour is set only on API 28 and above; older versions skip this
                // step and still start the drag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    itemView.outlineSpotShadowColor = 0
                }
                parent.startDrag(this)
            }
            // The long press is consumed even when the parent is not a SwipeRecyclerView and no
            // drag begins.
            return true
        }
    }
}
