/*
 * Fills the view_chapter_image1 layout with the inherited avatar, nickname, labeled id, title,
 * content and QR code URL. Each view is reached by its fixed child position, so the child order in
 * that layout must match these indices.
 */
package com.weldalin.mogu.data.doo.chapter_image

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.weldalin.mogu.R
import com.weldalin.mogu.mvp.model.kit.ImageLoader

class ChapterImageStyle1 : ChapterImageStyle() {
    
    override fun createView(context: Context): ViewGroup {
        val view = inflate(context, R.layout.view_chapter_image1) as ViewGroup
        (view.getChildAt(2) as ViewGroup).let { user ->
            //  作者框
            (user.getChildAt(0) as ImageView).let {
                // The avatar is requested at the layout-param width and height, which are the
                // values declared in XML because the view has not been measured yet.
                it.setImageDrawable(ImageLoader.getDrawable(context, avatar, it.layoutParams.width, it.layoutParams.height))
            }
            (user.getChildAt(1) as TextView).text = nickname
            (user.getChildAt(2) as TextView).text = "咕咕号：$gugu"
        }
        //  章节标题
        (view.getChildAt(3) as TextView).text = title
        //  章节内容
        (view.getChildAt(4) as TextView).text = content
        //  二维码
        (view.getChildAt(5) as ImageView).let {
            it.setImageDrawable(ImageLoader.getDrawable(context, getQRCodeUrl(), it.layoutParams.width, it.layoutParams.height))
        }
        
        return view
    }
}
