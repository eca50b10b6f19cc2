package com.weldalin.mogu.mvp.model.biz.web

/**
 * What WebActivity opens: the url, its title (null: the page's own), a POST body, and extra
 * handlers for the page's calls to native.
 */
class WebConfig(val url: String) {
    var title: String? = null
    var urlParams: String? = null
    var handlers: Array<WebInterface.Handler>? = null
}
