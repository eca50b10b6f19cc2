/*
 * Fills view_chapter_image, the layout without a number suffix, with the inherited author fields,
 * chapter title, content and QR code image. Each view is reached through nested getChildAt
 * indices, and every cast fails at runtime if the layout's child order or view types change.
 */
package com.weldalin.mogu.data.doo.chapter_image

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.weldalin.mogu.R
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.tool.util.DrawableKit

class DefaultChapterImageStyle : ChapterImageStyle() {
    
    override fun createView(context: Context): ViewGroup {
        val view = inflate(context, R.layout.view_chapter_image) as ViewGroup
        (view.getChildAt(0) as ViewGroup).let { author ->
            //  作者框
            (author.getChildAt(2) as ImageView).let {
                it.setImageDrawable(ImageLoader.getDrawable(context, avatar, it.layoutParams.width, it.layoutParams.height))
            }
            (author.getChildAt(3) as TextView).text = nickname
            (author.getChildAt(4) as TextView).text = "咕咕号：$gugu"
        }
        //  章节名称
        (view.getChildAt(2) as TextView).text = title
        //  章节内容
        (view.getChildAt(3) as TextView).text = content
        //  二维码
        (view.getChildAt(5) as ViewGroup).let { account ->
            (account.getChildAt(1) as ImageView).let {
                it.setImageDrawable(ImageLoader.getDrawable(context, getQRCodeUrl(), it.layoutParams.width, it.layoutParams.height))
            }
            (account.getChildAt(4) as TextView).background = DrawableKit.bg(32, Color.parseColor("#C5D2E0"))
        }
        return view
    }
}
