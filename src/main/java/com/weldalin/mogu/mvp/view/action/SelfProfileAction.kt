/*
 * Declares onSelfProfileChange, a no-argument callback that SelfAction inherits along with
 * SelfStatusAction.
 */
package com.weldalin.mogu.mvp.view.action

/**
 * 当前用户的信息（用户，作者，钱包），与他们的关系发生变化
 */
interface SelfProfileAction{

    fun onSelfProfileChange()
}
