/*
 * A WebView that forwards each scroll position change, with itself as the view, to one listener.
 * Setting a new listener replaces the old one.
 */
package com.weldalin.mogu.tool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its scroll position changes to a listener.
 */
public class ScrollWebView extends WebView {
    private ScrollViewListener mScrollViewListener;

    public interface ScrollViewListener {
        void onScrollChanged(WebView view, int l, int t, int oldl, int oldt);
    }

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(ScrollViewListener listener) {
        mScrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base WebView handling runs before the listener hears of the change.
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, scrolls are handled only by WebView itself.
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
