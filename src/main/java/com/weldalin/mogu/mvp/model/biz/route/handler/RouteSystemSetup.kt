/*
 * Handles the "systemSetup" route by starting SystemSetupActivity from the routing activity. It
 * never reads the parameter map.
 */
package com.weldalin.mogu.mvp.model.biz.route.handler

import com.weldalin.mogu.mvp.model.biz.route.RouteLink
import com.weldalin.mogu.mvp.view.launcher.RouteLinkActivity
import com.weldalin.mogu.mvp.view.zone.setup.SystemSetupActivity

class RouteSystemSetup : RouteLink.Handler() {
    override fun page() = "systemSetup"

    override fun handler(activity: RouteLinkActivity, param: Map<String, Any?>) {
        SystemSetupActivity.start(activity)
    }
}
