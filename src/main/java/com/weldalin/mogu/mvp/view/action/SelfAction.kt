package com.weldalin.mogu.mvp.view.action

/**
 * 当前用户及其相关信息 状态
 */
interface SelfAction: SelfStatusAction, SelfProfileAction
