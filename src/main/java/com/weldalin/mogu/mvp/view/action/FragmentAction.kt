package com.weldalin.mogu.mvp.view.action

import androidx.fragment.app.FragmentManager

/**
 * 当前对象托管 FragmentActivity
 * 内部可调用 FragmentActivity 提供的能力
 */
interface FragmentAction {

    /**
     * @see FragmentActivity.getSupportFragmentManager
     */
    fun fragmentManager(): FragmentManager
}
