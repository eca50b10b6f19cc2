/*
 * Handles the "task" route by passing the intent from WebPage.startTaskIntent to the routing
 * activity's start(). It reads none of the route parameters.
 */
package com.weldalin.mogu.mvp.model.biz.route.handler

import com.weldalin.mogu.mvp.model.biz.route.RouteLink
import com.weldalin.mogu.mvp.model.biz.web.WebPage
import com.weldalin.mogu.mvp.view.launcher.RouteLinkActivity

/**
 * 跳转任务
 */
class RouteTask : RouteLink.Handler() {
    override fun page() = "task"

    override fun handler(activity: RouteLinkActivity, param: Map<String, Any?>) {
        activity.start(WebPage.startTaskIntent(activity))
    }
}
