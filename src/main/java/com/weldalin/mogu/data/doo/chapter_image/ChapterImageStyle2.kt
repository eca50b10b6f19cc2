/*
 * Fills the second chapter-image layout, where the author box, title, content and QR box all sit
 * inside the root's first child rather than at the top level. Children are reached by position
 * only, so skipped indices such as 1 and 4 keep their inflated content. Reordering
 * view_chapter_image2 would make these casts fail or fill the wrong views.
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

class ChapterImageStyle2 : ChapterImageStyle() {
    
    override fun createView(context: Context): ViewGroup {
        val view = inflate(context, R.layout.view_chapter_image2) as ViewGroup
        (view.getChildAt(0) as ViewGroup).let { middleBody ->
            //  作者框
            (middleBody.getChildAt(0) as ViewGroup).let {
                (it.getChildAt(1) as ImageView).let { avatarView ->
                    avatarView.setImageDrawable(ImageLoader.getDrawable(context, avatar, avatarView.layoutParams.width, avatarView.layoutParams.height))
                }
                (it.getChildAt(2) as TextView).text = nickname
                (it.getChildAt(3) as TextView).text = "咕咕号：$gugu"
            }
            //  章节标题
            (middleBody.getChildAt(2) as TextView).text = title
            //  章节内容
            (middleBody.getChildAt(3) as TextView).text = content
            //  二维码
            (middleBody.getChildAt(5) as ViewGroup).let {
                (it.getChildAt(0) as ImageView).let { qr ->
                    qr.setImageDrawable(ImageLoader.getDrawable(context, getQRCodeUrl(), qr.layoutParams.width, qr.layoutParams.height))
                }
                (it.getChildAt(3) as TextView).background = DrawableKit.bg(32, Color.parseColor("#C5D2E0"))
            }
        }
        return view
    }
}
