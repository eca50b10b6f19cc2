/*
 * Handles "system_notice" by opening either the notice list or the detail of a single notice,
 * chosen by the "noticeId" parameter.
 */
package com.weldalin.mogu.mvp.model.biz.route.handler

import com.weldalin.mogu.mvp.model.biz.route.RouteLink
import com.weldalin.mogu.mvp.view.launcher.RouteLinkActivity
import com.weldalin.mogu.mvp.view.zone.notice.SystemNoticeActivity
import com.weldalin.mogu.mvp.view.zone.notice.SystemNoticeDetailActivity

/**
 * 跳转系统公告
 */
class RouteSystemNotice : RouteLink.Handler() {
    override fun page() = "system_notice"

    override fun handler(activity: RouteLinkActivity, param: Map<String, Any?>) {
        // A missing noticeId becomes "0", which opens the list; any other string, such as "15",
        // opens that notice's detail. A non-String value throws ClassCastException.
        val noticeId = param["noticeId"] as String? ?: "0"
        if ("0" == noticeId) {
            activity.start(SystemNoticeActivity.getIntent(activity))
        } else {
            activity.start(SystemNoticeDetailActivity.getIntent(activity, noticeId))
        }
    }
}
