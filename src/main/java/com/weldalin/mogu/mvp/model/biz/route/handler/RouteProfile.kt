/*
 * Handles the "profile" route by starting ProfileActivity from the routing activity. It never
 * reads the parameter map.
 */
package com.weldalin.mogu.mvp.model.biz.route.handler

import com.weldalin.mogu.mvp.model.biz.route.RouteLink
import com.weldalin.mogu.mvp.view.launcher.RouteLinkActivity
import com.weldalin.mogu.mvp.view.zone.setup.ProfileActivity

class RouteProfile : RouteLink.Handler() {
    override fun page() = "profile"

    override fun handler(activity: RouteLinkActivity, param: Map<String, Any?>) {
        ProfileActivity.start(activity)
    }
}
