/*
 * Binds an OperateGroup to the item_operate_group card, showing its name and up to four cover
 * thumbnails. It is the base that the group batch delegate extends through onViewHolderCreated. A
 * full bind stores the item and draws both parts. A partial bind redraws only the parts named by
 * the Diffs.Payload keys "name" and "covers". Unlike the book delegate, it derives no Palette
 * color.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.drakeet.multitype.ItemViewDelegate
import com.weldalin.mogu.R
import com.weldalin.mogu.data.vo.OperateGroup
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.view.action.FragmentAction
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.diff.Diffs

open class OperateGroupDelegate(
        val action: FragmentAction? = null
) : ItemViewDelegate<OperateGroup, OperateGroupDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.item_operate_group, parent, false)
        val holder = ViewHolder(layout)
        onViewHolderCreated(context, holder)
        return holder
    }

    open fun onViewHolderCreated(context: Context, holder: ViewHolder) {}

    override fun onBindViewHolder(holder: ViewHolder, item: OperateGroup) {
        holder.item = item
        holder.name()
        holder.covers()
    }

    override fun onBindViewHolder(holder: ViewHolder, item: OperateGroup, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        }
        else {
            // 必须更新 holder 中的 item, 否则使用旧的 item 进行更新
            holder.item = item
            payloads.forEach {
                if (it is Diffs.Payload) {
                    it.list().forEach { data ->
                        when (data) {
                            "name" -> holder.name()
                            "covers" -> holder.covers()
                        }
                    }
                }
            }
        }
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView) {
        var groupView: ViewGroup
        var nameView: TextView
        var coversView: Array<ImageView>

        lateinit var item: OperateGroup

        init {
            val itemGroupView = itemView as ViewGroup
            groupView = itemGroupView.getChildAt(0) as ViewGroup // 测试直接通过 放置的下标取得 view
            // The cover slots are the group's children at indices 1 to 4, so the layout must keep
            // that child order, with four ImageViews after the first child.
            coversView = arrayOf(
                    groupView.getChildAt(0 + 1) as ImageView,
                    groupView.getChildAt(1 + 1) as ImageView,
                    groupView.getChildAt(2 + 1) as ImageView,
                    groupView.getChildAt(3 + 1) as ImageView
            )
            nameView = groupView.findViewById(R.id.name)
        }

        fun name() {
            nameView.text = item.name
        }

        fun covers() {
            // The four slots read covers[0] to covers[3] in order, so item.covers needs at least
            // four entries, and a null entry hides its slot. For example, covers [a, b, null,
            // null] shows two thumbnails and collapses the last two.
            var index = 0
            coversView.forEach { imageView ->
                val url = item.covers[index++]
                if (url == null) {
                    imageView.visibility = View.GONE
                }
                else {
                    imageView.visibility = View.VISIBLE
                    // By this point index has already been advanced, so index - 1 is the slot just
                    // read. Views are set back to VISIBLE because a recycled holder may have had
                    // slots hidden by an earlier group.
                    ImageLoader.showRoundImage(context, item.covers[index - 1], imageView,
                            SizeKit.dp2, true)
                }
            }
        }
    }
}
