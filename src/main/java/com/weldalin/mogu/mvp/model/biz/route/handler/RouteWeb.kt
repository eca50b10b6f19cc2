/*
 * Opens a web route. It fills user placeholders into the "url" parameter, then sends the result to
 * an external browser through a chooser when "useSystem" is true. Otherwise it opens the result in
 * the in-app WebActivity.
 */
package com.weldalin.mogu.mvp.model.biz.route.handler

import android.content.Intent
import android.net.Uri
import com.weldalin.mogu.mvp.model.biz.route.RouteLink
import com.weldalin.mogu.mvp.model.biz.web.WebConfig
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.view.common.WebActivity
import com.weldalin.mogu.mvp.view.launcher.RouteLinkActivity

/**
 * 网页
 */
class RouteWeb : RouteLink.Handler() {

    override fun handler(activity: RouteLinkActivity, param: Map<String, Any?>) {
        val url = resolveUrl(param["url"] as String)
        // A missing or null "useSystem" counts as false, so the in-app page is used.
        val useSystem = param["useSystem"] as Boolean?
        if (useSystem == true) {
            val intent = Intent()
            intent.data = Uri.parse(url)
            intent.action = Intent.ACTION_VIEW
            // The chooser is only launched when some activity can handle ACTION_VIEW for the URL;
            // otherwise the route does nothing.
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(Intent.createChooser(intent, "请选择浏览器"))
            }
        } else {
            activity.start(WebActivity.getIntent(activity, WebConfig(url)))
        }
    }

    /**
     * 解析url
     */
    private fun resolveUrl(url: String): String {
        // Replaces every occurrence of each literal token. For example, "a?u={userId}&u2={userId}"
        // has both tokens replaced with Master.userId(), and tokens that are absent leave the URL
        // unchanged.
        return url.replace("{gugu}", Master.gugu())
                .replace("{userId}", Master.userId())
                .replace("{nickname}", Master.self().nickname)
    }

    override fun page() = "web"
}
