/*
 * Populates view_chapter_image4 the same way as the default style, except that the avatar is
 * author child 3 instead of 2 and the QR image is QR box child 0. The indices here must follow
 * this layout's own child order.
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

class ChapterImageStyle4 : ChapterImageStyle() {
    
    override fun createView(context: Context): ViewGroup {
        val view = inflate(context, R.layout.view_chapter_image4) as ViewGroup
        (view.getChildAt(0) as ViewGroup).let { author ->
            //  作者框
            (author.getChildAt(3) as ImageView).let { avatarView ->
                avatarView.setImageDrawable(ImageLoader.getDrawable(context, avatar, avatarView.layoutParams.width, avatarView.layoutParams.height))
            }
            (author.getChildAt(4) as TextView).text = nickname
            (author.getChildAt(5) as TextView).text = "咕咕号：$gugu"
        }
        //  章节标题
        (view.getChildAt(2) as TextView).text = title
        //  章节内容
        (view.getChildAt(3) as TextView).text = content
        //  二维码
        (view.getChildAt(5) as ViewGroup).let {
            (it.getChildAt(0) as ImageView).let { qr ->
                qr.setImageDrawable(ImageLoader.getDrawable(context, getQRCodeUrl(), qr.layoutParams.width, qr.layoutParams.height))
            }
            (it.getChildAt(3) as TextView).background = DrawableKit.bg(32, Color.parseColor("#C5D2E0"))
        }
        return view
    }
}
