/*
 * Handles two WebView hooks. Links using the mogu scheme are routed inside the app through
 * RouteLink instead of being loaded. Outside dev mode, every resource request goes through the
 * shared cache interceptor.
 */
package com.weldalin.mogu.mvp.model.biz.web;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.elvishew.xlog.XLog;
import com.just.agentweb.WebViewClient;
import com.weldalin.mogu.mvp.model.biz.route.RouteLink;
import com.weldalin.mogu.mvp.model.kit.AppManager;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

/**
 * WebView缓存
 */
public class WebViewCacheClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // Returning true tells the WebView that the load was handled; every other URL returns
        // false and loads normally.
        if (url.startsWith("mogu://")) {
            XLog.d("shouldOverrideUrlLoading:" + url);
            RouteLink.INSTANCE.open(view.getContext(), url);
            return true;
        }
        return false;
    }

    /**
     * 开发环境下不走缓存拦截
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // In dev mode the parent client's default handling is used, so no cached responses are
        // served.
        if (AppManager.isDev()) {
            return super.shouldInterceptRequest(view, request);
        } else {
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
        }
    }
}
