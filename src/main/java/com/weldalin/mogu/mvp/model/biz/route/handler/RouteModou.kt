/*
 * Handles the "modou" route by passing the intent from WebPage.startModouIntent to the routing
 * activity's start(). It ignores route parameters.
 */
package com.weldalin.mogu.mvp.model.biz.route.handler

import com.weldalin.mogu.mvp.model.biz.route.RouteLink
import com.weldalin.mogu.mvp.model.biz.web.WebPage
import com.weldalin.mogu.mvp.view.launcher.RouteLinkActivity

/**
 * 跳转磨豆
 */
class RouteModou : RouteLink.Handler() {
    override fun page() = "modou"

    override fun handler(activity: RouteLinkActivity, param: Map<String, Any?>) {
        activity.start(WebPage.startModouIntent(activity))
    }
}
