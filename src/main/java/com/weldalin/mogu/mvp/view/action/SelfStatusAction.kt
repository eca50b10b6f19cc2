/*
 * Declares onSelfStatusChange, a no-argument callback that SelfAction combines with
 * SelfProfileAction.
 */
package com.weldalin.mogu.mvp.view.action

/**
 * 当前用户（用户，作者，钱包）发生变化
 */
interface SelfStatusAction {

    fun onSelfStatusChange()
}
