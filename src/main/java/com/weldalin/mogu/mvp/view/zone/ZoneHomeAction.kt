package com.weldalin.mogu.mvp.view.zone

import com.weldalin.mogu.mvp.view.action.SelfProfileAction

/**
 * # ZoneHomeAction
 *
 * 空间主页功能集合，继承了 [SelfProfileAction]
 */
interface ZoneHomeAction : SelfProfileAction
