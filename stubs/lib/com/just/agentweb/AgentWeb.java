/**
 * Stand-in for AgentWeb (not served here): puts a WebView (given or new) in a frame added to the
 * given parent, with JavaScript and DOM storage on, the given clients and JavaScript interfaces;
 * offers its settings, its lifecycle, back navigation and key handling.
 */
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public class AgentWeb {
    private final WebCreator mWebCreator;

    private AgentWeb(WebCreator webCreator) {
        mWebCreator = webCreator;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public WebCreator getWebCreator() {
        return mWebCreator;
    }

    public IAgentWebSettings getAgentWebSettings() {
        return new IAgentWebSettings() {
            @Override
            public WebSettings getWebSettings() {
                return mWebCreator.getWebView().getSettings();
            }
        };
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle(mWebCreator);
    }

    /** Goes back in the page history; false when there is nothing to go back to. */
    public boolean back() {
        WebView webView = mWebCreator.getWebView();
        if (!webView.canGoBack()) return false;
        webView.goBack();
        return true;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    public interface IAgentWebSettings {
        WebSettings getWebSettings();
    }

    public static class WebCreator {
        private final WebView mWebView;
        private final FrameLayout mParentLayout;

        WebCreator(WebView webView, FrameLayout parentLayout) {
            mWebView = webView;
            mParentLayout = parentLayout;
        }

        public WebView getWebView() {
            return mWebView;
        }

        public FrameLayout getWebParentLayout() {
            return mParentLayout;
        }
    }

    public static class WebLifeCycle {
        private final WebCreator mWebCreator;

        WebLifeCycle(WebCreator webCreator) {
            mWebCreator = webCreator;
        }

        public void onResume() {
            mWebCreator.getWebView().onResume();
            mWebCreator.getWebView().resumeTimers();
        }

        public void onPause() {
            mWebCreator.getWebView().onPause();
            mWebCreator.getWebView().pauseTimers();
        }

        public void onDestroy() {
            WebView webView = mWebCreator.getWebView();
            webView.stopLoading();
            if (webView.getParent() != null) ((ViewGroup) webView.getParent()).removeView(webView);
            // This stub only stops loading, detaches and destroys the WebView; AgentWeb also
            // blanks the page, drops the clients and clears history before destroying it.
            webView.destroy();
        }
    }

    public static class AgentBuilder {
        private final Activity mActivity;
        private ViewGroup mParent;
        private ViewGroup.LayoutParams mLayoutParams;
        private WebView mWebView;
        private AgentWebUIControllerImplBase mUiController;
        private WebViewClient mWebViewClient;
        private WebChromeClient mWebChromeClient;
        private final Map<String, Object> mInterfaces = new LinkedHashMap<>();

        AgentBuilder(Activity activity) {
            mActivity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            mParent = parent;
            mLayoutParams = layoutParams;
            return this;
        }

        /** No progress bar is shown. */
        public AgentBuilder closeIndicator() {
            return this;
        }

        public AgentBuilder setWebView(WebView webView) {
            mWebView = webView;
            return this;
        }

        public AgentBuilder setAgentWebUIController(AgentWebUIControllerImplBase uiController) {
            mUiController = uiController;
            return this;
        }

        public AgentBuilder addJavascriptInterface(String name, Object object) {
            mInterfaces.put(name, object);
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient client) {
            mWebViewClient = client;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient client) {
            mWebChromeClient = client;
            return this;
        }

        @SuppressWarnings("SetJavaScriptEnabled")
        public PreAgentWeb createAgentWeb() {
            WebView webView = mWebView != null ? mWebView : new WebView(mActivity);
            // Only JavaScript and DOM storage are switched on in this stub; AgentWeb's own default
            // settings also set cache mode, zoom, file access and other WebSettings options.
            WebSettings s = webView.getSettings();
            s.setJavaScriptEnabled(true);
            s.setDomStorageEnabled(true);
            if (mWebViewClient != null) {
                mWebViewClient.uiController = mUiController;
                webView.setWebViewClient(mWebViewClient);
            }
            if (mWebChromeClient != null) webView.setWebChromeClient(mWebChromeClient);
            for (Map.Entry<String, Object> e : mInterfaces.entrySet()) {
                webView.addJavascriptInterface(e.getValue(), e.getKey());
            }
            FrameLayout frame = new FrameLayout(mActivity);
            frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
            mParent.addView(frame, mLayoutParams != null ? mLayoutParams : new ViewGroup.LayoutParams(-1, -1));
            return new PreAgentWeb(new AgentWeb(new WebCreator(webView, frame)));
        }
    }
}
