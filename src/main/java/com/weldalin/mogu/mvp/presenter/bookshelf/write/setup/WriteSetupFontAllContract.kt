/*
 * Declares the full font list contract: the presenter fetches fonts with getWriteFont, and the
 * view displays them through showWriteFont.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.setup

import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.dto.WriteFontDto

/** 获取字体列表 */
interface WriteSetupFontAllContract {

    abstract class Presenter : BasePresenter<View, Any>() {
        /** 获取字体列表 */
        abstract fun getWriteFont()
    }

    interface View : BaseView<Any> {
        /** 显示字体列表 */
        fun showWriteFont(dtos: List<WriteFontDto>)
    }
}
