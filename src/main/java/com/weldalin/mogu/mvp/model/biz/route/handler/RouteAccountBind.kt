/*
 * Handles the "accountBind" route by starting AccountBindActivity from the routing activity. It
 * never reads the parameter map, and autoFinish keeps its default of true.
 */
package com.weldalin.mogu.mvp.model.biz.route.handler

import com.weldalin.mogu.mvp.model.biz.route.RouteLink
import com.weldalin.mogu.mvp.view.launcher.RouteLinkActivity
import com.weldalin.mogu.mvp.view.zone.setup.AccountBindActivity

class RouteAccountBind : RouteLink.Handler() {
    override fun page() = "accountBind"

    override fun handler(activity: RouteLinkActivity, param: Map<String, Any?>) {
        AccountBindActivity.start(activity)
    }
}
