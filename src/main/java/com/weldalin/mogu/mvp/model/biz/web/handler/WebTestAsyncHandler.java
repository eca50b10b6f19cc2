/*
 * Answers the page's testAsync call by showing a success message and pushing the result back
 * through callResult. The handler returns null because isAsync reports that the reply is delivered
 * separately.
 */
package com.weldalin.mogu.mvp.model.biz.web.handler;

import android.webkit.WebView;

import com.weldalin.mogu.mvp.model.biz.web.WebInterface;
import com.weldalin.mogu.mvp.view.common.WebActivity;

import java.util.Map;

/**
 * 测试异步返回结果
 */
public class WebTestAsyncHandler implements WebInterface.Handler {
    @Override
    public Object handler(WebInterface wi, WebActivity activity, WebView web, Map<String, ?> argv) {
        activity.showSuccess("测试异步返回结果");
        wi.callResult("testAsync", "我是结果");
        return null;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public String method() {
        return "testAsync";
    }
}
