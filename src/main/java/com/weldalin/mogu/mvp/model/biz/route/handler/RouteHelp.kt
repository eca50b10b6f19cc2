/*
 * Handles the "help" route by passing the intent built by WebPage.startHelpIntent to the routing
 * activity's start(). It ignores route parameters.
 */
package com.weldalin.mogu.mvp.model.biz.route.handler

import com.weldalin.mogu.mvp.model.biz.route.RouteLink
import com.weldalin.mogu.mvp.model.biz.web.WebPage
import com.weldalin.mogu.mvp.view.launcher.RouteLinkActivity

class RouteHelp : RouteLink.Handler() {
    override fun page() = "help"

    override fun handler(activity: RouteLinkActivity, param: Map<String, Any?>) {
        activity.start(WebPage.startHelpIntent(activity))
    }
}
