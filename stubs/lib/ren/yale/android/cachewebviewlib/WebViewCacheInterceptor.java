/** Stand-in for the CacheWebView library (not served here): the interceptor's settings; requests pass through to the WebView's own loading and cache. */
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;

public class WebViewCacheInterceptor {
    final Context mContext;
    final File mCachePath;
    final long mCacheSize;

    WebViewCacheInterceptor(Builder builder) {
        mContext = builder.mContext;
        mCachePath = builder.mCachePath;
        mCacheSize = builder.mCacheSize;
    }

    /** null: the WebView loads the request itself. */
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return null;
    }

    public static class Builder {
        private final Context mContext;
        private File mCachePath;
        private long mCacheSize;

        public Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        public Builder setCachePath(File cachePath) {
            mCachePath = cachePath;
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            mCacheSize = cacheSize;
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
            return new WebViewCacheInterceptor(this);
        }
    }
}
