/*
 * Shows contact entries as an icon and a title. Tapping a row copies that entry's account to the
 * clipboard and reports success through the ToastAction. The holder is its own click handler: it
 * implements the Kotlin function type (View) -> Unit, which is passed to setOnClickListener.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.data.dto.ContactUsDto
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.view.action.ToastAction
import com.weldalin.mogu.tool.util.ClipboardKit

class ContactUsDelegate(val action: ToastAction)  : ItemViewDelegate<ContactUsDto, ContactUsDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_contact_us, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ContactUsDto) {
        val c = holder.itemView.context
        // Stored so that a click reads the account of the entry currently bound, not of the one
        // shown when the holder was created.
        holder.item = item

        holder.titleView.text = item.title
        ImageLoader.show(c, holder.imageView, item.icon)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), (View) -> Unit {
        lateinit var item: ContactUsDto

        val titleView: TextView
        val imageView: ImageView

        init {
            titleView = itemView.findViewById(R.id.title)
            imageView = itemView.findViewById(R.id.image)
            itemView.setOnClickListener(this)
        }

        /**
         * Copies the account field, not the title that is displayed.
         */
        override fun invoke(v: View) {
            ClipboardKit.copyText(item.account)
            action.showSuccess("已复制到剪切板")
        }
    }
}
