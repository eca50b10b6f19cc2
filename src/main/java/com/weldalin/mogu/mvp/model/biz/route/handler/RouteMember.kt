/*
 * Handles the "member" route by passing the intent from WebPage.startMemberIntent to the routing
 * activity's start(). It ignores route parameters.
 */
package com.weldalin.mogu.mvp.model.biz.route.handler

import com.weldalin.mogu.mvp.model.biz.route.RouteLink
import com.weldalin.mogu.mvp.model.biz.web.WebPage
import com.weldalin.mogu.mvp.view.launcher.RouteLinkActivity

/**
 * 跳转会员
 */
class RouteMember : RouteLink.Handler() {
    override fun page() = "member"

    override fun handler(activity: RouteLinkActivity, param: Map<String, Any?>) {
        activity.start(WebPage.startMemberIntent(activity))
    }
}
