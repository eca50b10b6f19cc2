package com.weldalin.mogu.mvp.view.action

/**
 * 执行刷新操作
 * 此方法调用时 数据可能已经存在
 * 所以并非为初始化数据
 */
interface RefreshAction {

    /**
     * Implementations must handle data that is already shown, not assume an empty start.
     */
    fun refresh()
}
