/*
 * Center popup whose content layout comes from contentLayoutId, defaulting to the loading layout;
 * subclasses can reassign it, and onCreate hides the content's second child when one exists.
 */
package com.weldalin.mogu.mvp.view.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.lxj.xpopup.core.CenterPopupView
import com.weldalin.mogu.R

/**
 * 通用目的的 Popup
 */
open class CenterPopup(context: Context) : CenterPopupView(context) {
    /**
     * 内容视图布局 id
     */
    protected var contentLayoutId = R.layout.fd_dialog_loading

    override fun getImplLayoutId(): Int {
        return contentLayoutId
    }

    override fun onCreate() {
        super.onCreate()
        // 隐藏内容视图的第二个子视图
        (contentView as ViewGroup).getChildAt(1)?.visibility = View.GONE
    }
}
