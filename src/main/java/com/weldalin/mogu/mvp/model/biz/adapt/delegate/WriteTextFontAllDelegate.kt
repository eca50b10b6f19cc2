/*
 * Binds each font entry of the writing-setup font list to a row that shows its access tier (VIP
 * level, member or exchanged, free) and its download or selection state, and handles taps on that
 * row. A tap first passes an access check; a row that fails it shows a warning or an exchange
 * dialog, and one that passes either toggles the font as the editor font or opens a download
 * dialog. mSelectPosition is shared by all holders: download() records it during binding, and
 * clickFont and deleteFont change it and redraw the affected rows. Each selection change is
 * written to WriteSetup first, then pushed to the chapter editor and the setup screen.
 */
package com.weldalin.mogu.mvp.model.biz.adapt.delegate

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.weldalin.mogu.R
import com.weldalin.mogu.data.doo.WriteFont
import com.weldalin.mogu.data.doo.WriteSetup
import com.weldalin.mogu.data.dto.WriteFontDto
import com.weldalin.mogu.data.vo.ExchangeData
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteChapterAction
import com.weldalin.mogu.mvp.view.bookshelf.write.setup.WriteSetupFontAllAction
import com.weldalin.mogu.mvp.view.bookshelf.write.setup.WriteSetupFontDownloadDialog
import com.weldalin.mogu.mvp.view.common.ExchangeDialog
import com.weldalin.mogu.tool.util.DateTimeUtil
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.target.TintTarget

class WriteTextFontAllDelegate(
        val writeSetupFontAllAction: WriteSetupFontAllAction,
        val writeChapterAction: WriteChapterAction
) : ContextDelegate<WriteFontDto, WriteTextFontAllDelegate.ViewHolder>() {

    /**
     * Adapter position of the row holding the current editor font, or -1 for none; it is set
     * during binding when download() finds the stored font id, so it is only known once that row
     * has been bound.
     */
    private var mSelectPosition = -1

    inner class ViewHolder(itemView: View) : ContextViewHolder(itemView), View.OnClickListener {

        lateinit var item: WriteFontDto
        val iconView: ImageView
        val selectView: ImageView
        val downloadView: ImageView
        val imageView: ImageView
        val infoView: TextView

        /**
         * Children are read by index, so the item layout must keep icon, select mark, download
         * mark, image and info text as its first five children, in that order.
         */
        init {
            val group = itemView as ViewGroup
            iconView = group.getChildAt(0) as ImageView
            selectView = group.getChildAt(1) as ImageView
            downloadView = group.getChildAt(2) as ImageView
            imageView = group.getChildAt(3) as ImageView
            infoView = group.getChildAt(4) as TextView
            itemView.setOnClickListener(this)
        }

        /**
         * Access by usageLimit: above 0 needs at least that VIP level, 0 needs membership or an
         * unexpired exchange, and a negative value skips both checks, matching the free branch in
         * binding.
         */
        override fun onClick(v: View) {
            if (item.usageLimit > 0) {
                if (!Master.isVip(item.usageLimit)) {
                    writeSetupFontAllAction.showWarning("VIP等级不符，请提升等级后再试")
                    return
                }
            } else if (item.usageLimit == 0) {
                // 未过期或是VIP
                if (!(Master.isVip() || item.isUnExpired)) {
                    // A successful exchange clicks the view again, so this check runs once more
                    // with the new expiry.
                    exchange(v) // 未会员且已过期
                    return
                }
            }
            clickFont()
        }

        private fun clickFont() {
            if (item.isDownload) {
                // The old position is kept so its row can be redrawn without its mark. Example:
                // with row 2 selected, tapping row 5 sets mSelectPosition to 5 and redraws rows 5
                // and 2; tapping row 5 again sets -1, calls the no-argument setEditTextFont, and
                // redraws row 5 through oldPosition.
                val oldPosition = mSelectPosition
                val position = adapterPosition
                if (mSelectPosition == position) {
                    mSelectPosition = -1
                    WriteSetup.setEditTextFont()
                } else {
                    mSelectPosition = position
                    adapter.notifyItemChanged(position)
                    WriteSetup.setEditTextFont(item.id, item.usageLimit, item.expireAt, item.filepath)
                }
                if (oldPosition > -1) {
                    adapter.notifyItemChanged(oldPosition)
                }
                // Called after WriteSetup is updated, so the editor and setup screen read the new
                // font.
                writeChapterAction.updateEditTextFont() // 更新
                writeSetupFontAllAction.toggleWriteFont()
            } else {
                // 下载
                WriteSetupFontDownloadDialog.newInstance(item.name, item.download)
                        .setDialogResult { code, _ ->
                            if (code == 1) {
                                // Only result code 1 counts as a finished download; any other code
                                // leaves the row as it was.
                                onFontDownloaded()
                            }
                        }.show(writeSetupFontAllAction.fragmentManager())
            }
        }

        internal fun onFontDownloaded() {
            // isDownload is checked again after the path is set, so the row is removed and handed
            // to the setup screen only when that check passes.
            item.filepath = WriteFont.getFontPath(item.name)
            if (item.isDownload) {
                itemAdapter.removeNotify(item)
                writeSetupFontAllAction.onFontDownloaded(item)
            }
        }

        /**
         * 绑定下载处理
         */
        fun download() {
            // A downloaded font that matches the stored editor font id gets the chosen icon, the
            // select mark and mSelectPosition; other downloaded fonts show no icon, and fonts not
            // yet downloaded show the download icon.
            if (item.isDownload) {
                if (WriteSetup.getEditTextFontId() == item.id) {
                    downloadView.setImageResource(R.drawable._icon_setting_chosen)
                    mSelectPosition = adapterPosition
                    Views.visible(selectView)
                } else {
                    downloadView.setImageDrawable(null)
                    Views.gone(selectView)
                }
            } else {
                downloadView.setImageResource(R.drawable._icon_setting_download)
                Views.gone(selectView)
            }
        }

        /**
         * 兑换处理
         */
        private fun exchange(view: View) {
            // On code 1 the new expiry is stored and the view is clicked again; on code 2 the
            // error is shown and the lambda returns false; every other code returns true.
            ExchangeDialog.newInstance(
                    ExchangeData(
                            1,
                            item.id,
                            item.name,
                            item.usageDuration,
                            item.costIntegral.toInt(),
                            1
                    )
            ) { code, data ->
                if (code == 1) {
                    item.expireAt = data.expireAt // 刷新时间
                    view.callOnClick() // 再次点击
                } else if (code == 2) {
                    writeSetupFontAllAction.showError(data.error)
                    return@newInstance false
                }
                return@newInstance true
            }.show(writeSetupFontAllAction.fragmentManager())
        }
    }

    /**
     * Removes the row and keeps mSelectPosition pointing at the same font. Deleting the selected
     * row clears the selection and resets the editor font; deleting an earlier row shifts the
     * index down, e.g. selected 4, delete 1 gives 3; deleting a later row changes nothing. The
     * result of dto.delete() is returned.
     */
    fun deleteFont(position: Int): WriteFontDto {
        val dto = itemAdapter.getList().removeAt(position)
        itemAdapter.notifyItemRemoved(position)
        if (mSelectPosition == position) {
            mSelectPosition = -1
            WriteSetup.setEditTextFont()
            writeChapterAction.updateEditTextFont() // 更新
            writeSetupFontAllAction.toggleWriteFont()
        } else if (position < mSelectPosition) {
            mSelectPosition--
        }
        return dto.delete()
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_write_font_all, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: WriteFontDto) {
        holder.item = item

        // explainColor stays the title color except for rows locked by VIP level, whose image is
        // tinted with _explain1 instead.
        val color = SkinManager.getColor(holder.context, R.color._title)
        var explainColor = color
        if (item.usageLimit > 0) {
            holder.infoView.text = "VIP${item.usageLimit} 专享字体"
            if (Master.isVip(item.usageLimit)) {
                holder.download()
            } else {
                Views.gone(holder.selectView)
                Views.visible(holder.downloadView)
                holder.downloadView.setImageResource(R.drawable._icon_setting_lock_inactive)
                explainColor = SkinManager.getColor(holder.context, R.color._explain1)
            }
        } else if (item.usageLimit == 0) {
            if (Master.isVip()) {
                holder.download()
                holder.infoView.text = "会员免费"
            } else if (item.isUnExpired) {
                holder.download()
                holder.infoView.text = "已兑换，到期时间：${DateTimeUtil.string(item.expireAt, "yyyy.MM.dd")}"
            } else {
                Views.gone(holder.selectView)
                Views.visible(holder.downloadView)
                holder.downloadView.setImageResource(R.drawable._icon_setting_lock)
                holder.infoView.text = "会员专享·免费字体"
            }
        } else {
            holder.download()
            holder.infoView.text = "免费字体"
        }

        // Icon and image load asynchronously into tinted targets, so each is set on its view only
        // when onReady fires.
        ImageLoader.normalTarget(holder.context, object : TintTarget(color) {
            override fun onReady(resource: Drawable) {
                holder.iconView.setImageDrawable(resource)
            }
        }, item.icon)

        ImageLoader.normalTarget(holder.context, object : TintTarget(explainColor) {
            override fun onReady(resource: Drawable) {
                holder.imageView.setImageDrawable(resource)
            }
        }, item.image)
    }

}
