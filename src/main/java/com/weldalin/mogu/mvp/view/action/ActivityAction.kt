package com.weldalin.mogu.mvp.view.action

/**
 * 当前对象托管了 Activity 引用
 * 内部可调用 Activity 提供的能力
 */
interface ActivityAction {

    /**
     * @see FragmentActivity.finish
     */
    fun finish()
}
