package com.weldalin.mogu.mvp.view.bookshelf.write.share

import com.weldalin.mogu.mvp.view.action.FragmentAction
import com.weldalin.mogu.mvp.view.action.ToastAction

/**
 * 分享图片操作
 */
interface ShareChapterAction : FragmentAction, ToastAction {

    /**
     * 修改图片风格
     */
    fun changeImageStyle(style: String)
}
