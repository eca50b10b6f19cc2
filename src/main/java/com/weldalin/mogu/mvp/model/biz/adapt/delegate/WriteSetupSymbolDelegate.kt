/*
 * Renders each symbol string as a row with a switch, and the user can toggle the switch or
 * long-press the row to drag it to a new position. The action holds the state: binding asks
 * isDisable to set the switch, and each click reports the new state through operateSymbol.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.mvp.view.bookshelf.write.setup.WriteSetupSymbolAction
import com.weldalin.mogu.tool.view.SwitchButton
import com.yanzhenjie.recyclerview.SwipeRecyclerView

open class WriteSetupSymbolDelegate(
        val action: WriteSetupSymbolAction
) : ItemViewDelegate<String, WriteSetupSymbolDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_write_setup_symbol, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: String) {
        holder.item = item

        holder.valueView.text = item
        // Checked means enabled, so a symbol for which isDisable returns true shows the switch
        // off.
        holder.selectView.isChecked = !action.isDisable(item)
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {
        lateinit var item: String
        var valueView: TextView
        var selectView: SwitchButton

        init {
            itemView.setOnLongClickListener(this)
            itemView.setOnClickListener(this)
            // The layout root must be a ViewGroup whose first child is the TextView and whose
            // second child is the SwitchButton; these casts throw otherwise.
            itemView as ViewGroup
            valueView = itemView.getChildAt(0) as TextView
            selectView = itemView.getChildAt(1) as SwitchButton
        }

        override fun onClick(v: View) {
            // Flips the switch and passes the new disabled flag: turning the switch off sends
            // true, and turning it on sends false.
            if (selectView.isChecked) {
                selectView.switchCheck(false)
                action.operateSymbol(item, true)
            } else {
                selectView.switchCheck(true)
                action.operateSymbol(item, false)
            }
        }

        override fun onLongClick(v: View): Boolean {
            val parent = itemView.parent
            // A drag only starts when the row's direct parent is a SwipeRecyclerView; on API 28
            // and above, the spot shadow is made transparent first. True is returned in every
            // case, so the long press is consumed even when no drag starts.
            if (parent is SwipeRecyclerView) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    itemView.setOutlineSpotShadowColor(Color.TRANSPARENT)
                }
                parent.startDrag(this)
            }
            return true
        }
    }
}
