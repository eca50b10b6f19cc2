/**
 * Stand-in for AgentWeb (not served here): android.webkit's client that also reports main-frame
 * errors, and the page showing after a load without error, to the AgentWeb UI controller.
 */
package com.just.agentweb;

import android.graphics.Bitmap;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    AgentWebUIControllerImplBase uiController;
    private boolean mError;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mError = false;
        super.onPageStarted(view, url, favicon);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        mError = true;
        if (uiController != null) uiController.onMainFrameError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!mError && uiController != null) uiController.onShowMainFrame();
    }
}
