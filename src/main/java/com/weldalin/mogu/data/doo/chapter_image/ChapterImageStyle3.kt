/*
 * Fills view_chapter_image3 with the inherited avatar, nickname, labeled id, title, content and QR
 * code URL. Each view is located by its child index under the root, the author box or the QR box.
 */
package com.weldalin.mogu.data.doo.chapter_image

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.weldalin.mogu.R
import com.weldalin.mogu.mvp.model.kit.ImageLoader

class ChapterImageStyle3 : ChapterImageStyle() {
    
    override fun createView(context: Context): ViewGroup {
        val view = inflate(context, R.layout.view_chapter_image3) as ViewGroup
        (view.getChildAt(0) as ViewGroup).let { author ->
            //  作者框
            (author.getChildAt(2) as ImageView).let { avatarView ->
                avatarView.setImageDrawable(ImageLoader.getDrawable(context, avatar, avatarView.layoutParams.width, avatarView.layoutParams.height))
            }
            (author.getChildAt(3) as TextView).text = nickname
            (author.getChildAt(4) as TextView).text = "咕咕号：$gugu"
        }
        //  章节标题
        (view.getChildAt(2) as TextView).text = title
        //  章节内容
        (view.getChildAt(3) as TextView).text = content
        //  二维码
        (view.getChildAt(5) as ViewGroup).let {
            (it.getChildAt(2) as ImageView).let { qr ->
                qr.setImageDrawable(ImageLoader.getDrawable(context, getQRCodeUrl(), qr.layoutParams.width, qr.layoutParams.height))
            }
        }
        return view
    }
}
