/*
 * Answers the page's test call synchronously: it shows a success message and returns its result
 * string directly, with isAsync false.
 */
package com.weldalin.mogu.mvp.model.biz.web.handler;

import android.webkit.WebView;

import com.weldalin.mogu.mvp.model.biz.web.WebInterface;
import com.weldalin.mogu.mvp.view.common.WebActivity;

import java.util.Map;

/**
 * 测试同步返回结果
 */
public class WebTestHandler implements WebInterface.Handler {
    @Override
    public Object handler(WebInterface wi, WebActivity activity, WebView web, Map<String, ?> argv) {
        activity.showSuccess("测试返回结果");
        return "我是结果";
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public String method() {
        return "test";
    }
}
