package com.weldalin.mogu.tool.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * View helpers: visibility, enabled state, fast-tap filter, status-bar insets, compound drawables.
 */
public class Views {
    /** Taps on the same view closer than this are treated as a double tap. */
    private static final long FAST_CLICK_INTERVAL = 500;
    private static long sLastClickTime;
    private static View sLastClickView;

    public static void gone(View... views) {
        for (View v : views) v.setVisibility(View.GONE);
    }

    public static void visible(View... views) {
        for (View v : views) v.setVisibility(View.VISIBLE);
    }

    public static void invisible(View... views) {
        for (View v : views) v.setVisibility(View.INVISIBLE);
    }

    /** VISIBLE when visible is true, otherwise GONE. */
    public static void visibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    public static void enable(View... views) {
        for (View v : views) v.setEnabled(true);
    }

    public static void disable(View... views) {
        for (View v : views) v.setEnabled(false);
    }

    /**
     * True when the same view was tapped less than 500 ms ago; the first tap and taps on another
     * view return false.
     */
    public static boolean isFastDoubleClick(View view) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = view == sLastClickView && now - sLastClickTime < FAST_CLICK_INTERVAL;
        sLastClickView = view;
        sLastClickTime = now;
        return fast;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Moves the view below the status bar with a top margin. */
    public static void fitsSystemWindow(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin += SizeKit.getStatusBarHeight();
            view.setLayoutParams(lp);
        }
    }

    public static void fitsSystemWindows(View... views) {
        for (View v : views) fitsSystemWindow(v);
    }

    /** Adds the status bar height to the view's top padding and returns the view. */
    public static <T extends View> T fitsSystemWindowPadding(T view) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + SizeKit.getStatusBarHeight(),
                view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }

    /** Sets (or with null / 0 clears) the left compound drawable, keeping the others. */
    public static void drawableLeft(TextView view, Integer drawableRes) {
        android.graphics.drawable.Drawable[] ds = view.getCompoundDrawablesRelative();
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable(view, drawableRes), ds[1], ds[2], ds[3]);
    }

    public static void drawableRight(TextView view, Integer drawableRes) {
        android.graphics.drawable.Drawable[] ds = view.getCompoundDrawablesRelative();
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(ds[0], ds[1], drawable(view, drawableRes), ds[3]);
    }

    private static android.graphics.drawable.Drawable drawable(View view, Integer res) {
        return res == null || res == 0 ? null : ContextCompat.getDrawable(view.getContext(), res);
    }
}
