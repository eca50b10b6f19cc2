/*
 * Callbacks that a font list page uses to apply a font and to learn when a font download has
 * finished.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.setup

import com.weldalin.mogu.data.dto.WriteFontDto
import com.weldalin.mogu.mvp.view.action.FragmentAction
import com.weldalin.mogu.mvp.view.action.ToastAction

interface WriteSetupFontAllAction : FragmentAction, ToastAction {

    /** 点击应用 */
    fun toggleWriteFont()

    /** 字体下载完成回调 */
    fun onFontDownloaded(dto: WriteFontDto)

}
