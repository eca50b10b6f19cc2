/*
 * Exposes the shared WriteChapterAction and a hook that closes the write settings.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.setup

import com.weldalin.mogu.mvp.view.bookshelf.write.WriteChapterAction

interface WriteSetupAction {
    val writeChapterAction: WriteChapterAction

    /**
     * 关闭写作设置
     */
    fun close()
}
