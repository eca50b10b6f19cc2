/*
 * Handles "home", the same key as RouteLink.PAGE_HOME, by starting HomeActivity with the optional
 * "tab" parameter. A missing tab passes null, and a non-String value throws ClassCastException.
 */
package com.weldalin.mogu.mvp.model.biz.route.handler

import com.weldalin.mogu.mvp.model.biz.route.RouteLink
import com.weldalin.mogu.mvp.view.home.HomeActivity
import com.weldalin.mogu.mvp.view.launcher.RouteLinkActivity

 /**
 * 跳转首页：
 */
class RouteHome : RouteLink.Handler() {
    override fun page() = "home"

    override fun handler(activity: RouteLinkActivity, param: Map<String, Any?>) {
        activity.startActivity(HomeActivity.getIntent(activity, param["tab"] as String?))
    }
}
