/*
 * Shows each downloadable font as a tinted preview image with a download badge, and lets the user
 * pick one font for the chapter editor. The delegate keeps the chosen id, starting from
 * WriteSetup, and each bound row compares its item against it. A click on a downloaded font
 * toggles the selection, saves it through WriteSetup and tells writeChapterAction to update. A
 * click on any other font opens a download dialog, and a successful result replays the click.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.weldalin.mogu.R
import com.weldalin.mogu.data.doo.WriteFont
import com.weldalin.mogu.data.doo.WriteSetup
import com.weldalin.mogu.data.dto.WriteFontDto
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteChapterAction
import com.weldalin.mogu.mvp.view.bookshelf.write.setup.WriteSetupFontAction
import com.weldalin.mogu.mvp.view.bookshelf.write.setup.WriteSetupFontDownloadDialog
import com.weldalin.mogu.mvp.view.dialog.DialogResult
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.target.TintTarget

/**
 * <pre>
 *      desc   : 小说编辑，字体设置
 * </pre>
 */
class WriteTextFontDelegate(
        val writeSetupFontAction: WriteSetupFontAction,
        val writeChapterAction: WriteChapterAction
) : ContextDelegate<WriteFontDto, WriteTextFontDelegate.ViewHolder>() {

    /** 当前选择的字体 */
    private var mSelectTextFontId: String = WriteSetup.getEditTextFontId()

    /**
     * Rereads the saved id and rebinds every row, so the list matches a font setting that changed
     * outside this list.
     */
    fun updateSelect() {
        mSelectTextFontId = WriteSetup.getEditTextFontId()
        adapter.notifyDataSetChanged()
    }

    /**
     * Scans the items in order and returns the first index whose id matches, or -1 when no item
     * has that id.
     */
    private fun getSelectPosition(): Int {
        itemAdapter.get().forEachIndexed { index, item ->
            if (item.id == mSelectTextFontId) {
                return index
            }
        }
        return -1
    }


    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_write_text_font, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: WriteFontDto) {
        // 每次绑定数据时，刷新选择状态和下载状态
        holder.item = item
        holder.download()
        holder.selectFont()

        // item 左边距：第一个 12dp，其他 4dp
        val margin = if (holder.adapterPosition == 0) SizeKit.dp12 else SizeKit.dp4
        // The cast expects margin layout params from the item layout. Layout is only requested
        // when the margin actually changes, which avoids extra layout passes on rebinding.
        val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        if (params.leftMargin != margin) {
            params.leftMargin = margin
            holder.itemView.requestLayout()
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, item: WriteFontDto, payloads: List<Any>) {
        // 有 payload 时仅刷新选择状态
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item)
        } else {
            holder.item = item
            holder.selectFont()
        }
    }

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener {
        lateinit var item: WriteFontDto

        val imageView = (itemView as ViewGroup).getChildAt(0) as ImageView
        val downloadView = (itemView as ViewGroup).getChildAt(1) as ImageView

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (item.isDownload()) {
                // The old position is captured before the id changes so the previously highlighted
                // row can be redrawn. An empty id means nothing was highlighted.
                val oldPosition = if (mSelectTextFontId == "") -1 else getSelectPosition()
                // For example, with row 3 selected, clicking row 3 clears the id and redraws row 3
                // through oldPosition. Clicking row 5 instead redraws rows 5 and 3.
                if (mSelectTextFontId == item.id) {
                    // 清空，使用默认字体
                    mSelectTextFontId = ""
                    WriteSetup.setEditTextFont()
                } else {
                    // 选中
                    mSelectTextFontId = item.id
                    adapter.notifyItemChanged(adapterPosition)
                    WriteSetup.setEditTextFont(item.id, item.usageLimit, item.expireAt, item.filepath)
                }
                // 刷新之前选中的项
                if (oldPosition > -1) {
                    adapter.notifyItemChanged(oldPosition)
                }
                // 同步
                writeChapterAction.updateEditTextFont()
            } else {
                // Only a dialog result of 1 counts as success. Any other result leaves the item
                // unchanged.
                WriteSetupFontDownloadDialog.newInstance(item.name, item.download)
                        .setDialogResult(object : DialogResult {
                            override fun onDialogResult(result: Int, data: Any?) {
                                if (result == 1) {
                                    onFontDownloaded()
                                }
                            }
                        }).show(writeSetupFontAction.fragmentManager())
            }
        }

        internal fun onFontDownloaded() {
            // The path is derived from the font name. The replayed click then reaches the
            // selection branch only if isDownload now reports true.
            item.filepath = WriteFont.getFontPath(item.name)
            download()
            itemView.callOnClick()
        }

        /** 是否下载 */
        fun download() {
            Views.visibility(downloadView, !item.isDownload())
        }

        /** 选中样式 */
        fun selectFont() {
            // Selected rows use the primary colour and others use the title colour. The preview
            // image is reloaded through a tint target on every bind.
            val selected = mSelectTextFontId == item.id
            itemView.isSelected = selected

            val tint = if (selected) {
                SkinManager.getColor(context, R.color._primary)
            } else {
                SkinManager.getColor(context, R.color._title)
            }

            val target = object : TintTarget(tint) {
                override fun onReady(resource: Drawable) {
                    imageView.setImageDrawable(resource)
                }
            }
            ImageLoader.normalTarget(context, target, item.image)
        }
    }
}
