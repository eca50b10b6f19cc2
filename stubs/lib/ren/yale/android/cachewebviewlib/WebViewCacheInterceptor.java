/**
 * Stand-in for the CacheWebView library (not served here): requests pass through to the WebView's
 * own loading and HTTP cache, so the builder's cache settings are accepted and not used.
 */
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;

public class WebViewCacheInterceptor {

    /** null: the WebView loads the request itself. */
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return null;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setCachePath(File cachePath) {
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            return this;
        }

        public Builder setConnectTimeoutSecond(long connectTimeoutSecond) {
            return this;
        }

        public Builder setReadTimeoutSecond(long readTimeoutSecond) {
            return this;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public WebViewCacheInterceptor build() {
            return new WebViewCacheInterceptor();
        }
    }
}
