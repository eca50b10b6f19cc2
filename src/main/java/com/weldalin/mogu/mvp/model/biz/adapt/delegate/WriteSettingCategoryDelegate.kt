/*
 * Binds category rows in an expandable settings list, in which a category's child items sit
 * directly below it in the same adapter list. Tapping the row toggles isExpand and splices those
 * children into or out of the adapter's list, then animates the arrow. The more button opens a
 * bottom menu that routes edit, create, release and delete to dialogs, an activity or the
 * WriteSettingAction. A payload bind refreshes only the name. Subclasses can adjust each new
 * holder through onViewHolderCreated.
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
import com.weldalin.mogu.data.vo.SettingContentsCategoryVo
import com.weldalin.mogu.data.vo.SettingContentsItemVo
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.view.bookshelf.setting.CreateSettingCategoryDialog
import com.weldalin.mogu.mvp.view.bookshelf.setting.CreateSettingItemActivity
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteSettingAction
import com.weldalin.mogu.mvp.view.dialog.BottomMenuDialog
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.diff.Diffs

/**
 * 设定分类 delegate
 */
open class WriteSettingCategoryDelegate(val action: WriteSettingAction?) :
    ItemViewDelegate<SettingContentsCategoryVo, WriteSettingCategoryDelegate.ViewHolder>() {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_write_setting_category, parent, false)
        return ViewHolder(view).also {
            // Runs once per holder, right after it is built, so a subclass can customise views
            // without overriding creation.
            onViewHolderCreated(context, it)
        }
    }

    /**
     * A full bind restores the selected state and the arrow angle without animation, so a recycled
     * holder matches the item's isExpand.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: SettingContentsCategoryVo) {
        holder.item = item
        holder.name()
        holder.itemView.isSelected = item.isExpand
        holder.arrow(false)
    }

    /**
     * With payloads, only a Diffs.Payload entry containing "name" causes work, and other keys are
     * ignored. The item is still reassigned, so the click handlers act on the current object.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: SettingContentsCategoryVo, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            holder.item = item
            for (payload in payloads) {
                if (payload is Diffs.Payload) {
                    for (s in payload.list()) {
                        if (s == "name") {
                            holder.name()
                        }
                    }
                }
            }
        }
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener {
        /**
         * Set on every bind and read by onClick, arrow() and name().
         */
        lateinit var item: SettingContentsCategoryVo
        var arrowView: View
        var nameView: TextView
        var moreView: ImageView

        /**
         * The row and the more button share one listener, and onClick tells them apart by
         * comparing the view with moreView.
         */
        init {
            itemView.setOnClickListener(this)
            arrowView = itemView.findViewById(R.id.arrow)
            nameView = itemView.findViewById(R.id.name)
            moreView = itemView.findViewById(R.id.more)
            moreView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Every menu path dereferences action with !!, so this button requires the delegate to
            // be built with a non-null action.
            if (v == moreView) {
                BottomMenuDialog.show(
                    action!!.fragmentManager(),
                    arrayOf(
                        BottomMenuDialog.MenuItem(
                            R.id.modify,
                            R.drawable._icon_setting_type_edit,
                            "编辑分类"
                        ),
                        BottomMenuDialog.MenuItem(
                            R.id.create,
                            R.drawable._icon_setting_create_new,
                            "新建设定"
                        ),
                        BottomMenuDialog.MenuItem(
                            R.id.release,
                            R.drawable._icon_setting_type_release,
                            "释放分类"
                        ),
                        BottomMenuDialog.MenuItem(
                            R.id.delete,
                            R.drawable._icon_trash,
                            "删除分类"
                        )
                    )
                ) {
                    when (it.id) {
                        R.id.modify -> CreateSettingCategoryDialog.showModify(action!!.fragmentManager(), item.id)
                        R.id.create -> CreateSettingItemActivity.start(context, item.id)
                        R.id.release -> action!!.releaseSettingCategory(item)
                        // Deleting needs a confirmation first. onConfirm calls
                        // deleteSettingCategory only when its opt flag is true.
                        R.id.delete -> ConfirmDialog.newInstance(
                            "删除分类",
                            "分类删除后，内部设定将一并删除，\n无法恢复，是否确认删除？",
                            "取 消",
                            "确 定",
                            SkinManager.getColor(context, R.color._danger),
                            true
                        ).setCallback(object : ConfirmDialog.Callback {
                            override fun onConfirm(s: String?, opt: Boolean) {
                                if (opt) {
                                    action!!.deleteSettingCategory(item)
                                }
                            }
                        }).show(action!!.fragmentManager())
                    }
                }
            } else {
                // This assumes the delegate is registered on an FAdapter whose list also holds the
                // category rows, since children are spliced in around them.
                @Suppress("UNCHECKED_CAST")
                val adapter = this@WriteSettingCategoryDelegate.adapter as FAdapter<SettingContentsItemVo>
                // Children occupy the positions right after the category, starting at one past its
                // own position.
                val start = adapterPosition + 1
                if (item.isExpand) {
                    item.isExpand = false
                    itemView.isSelected = false
                    // 收起：移除紧随其后的子项
                    val size = item.child.size
                    for (i in 0 until size) {
                        adapter.getList().removeAt(start)
                    }
                    // The removed count equals item.child.size only if the child list did not
                    // change while the category was expanded.
                    adapter.notifyItemRangeRemoved(start, item.child.size)
                } else {
                    item.isExpand = true
                    itemView.isSelected = true
                    // 展开：在分类下方插入子项
                    adapter.addList(start, item.child)
                    adapter.notifyItemRangeInserted(start, item.child.size)
                    // canScrollVertically only uses the sign of its argument, so this asks whether
                    // the list can still scroll down. If it cannot, the first inserted child is
                    // scrolled into view.
                    val view = itemView.parent as RecyclerView
                    if (!view.canScrollVertically(SizeKit.dp2px(122f))) {
                        view.scrollToPosition(start)
                    }
                }
                // Called after isExpand flips, because arrow() reads the new state to choose its
                // direction.
                arrow(true)
            }
        }

        /**
         * 90° means expanded and 0° means collapsed. The animated path first snaps to the opposite
         * angle, then rotates over 400 ms.
         */
        fun arrow(anim: Boolean) {
            if (item.isExpand) {
                if (anim) {
                    arrowView.rotation = 0f
                    arrowView.animate().rotation(90f).setDuration(400).start()
                } else {
                    arrowView.rotation = 90f
                }
            } else {
                if (anim) {
                    arrowView.rotation = 90f
                    arrowView.animate().rotation(0f).setDuration(400).start()
                } else {
                    arrowView.rotation = 0f
                }
            }
        }

        fun name() {
            nameView.text = item.name
        }
    }

    /**
     * A no-op by default. It is open so subclasses can hook holder creation.
     */
    open fun onViewHolderCreated(context: Context, holder: ViewHolder) {}
}
