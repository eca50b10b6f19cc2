/*
 * Converts between dp and px and reports screen and status bar sizes. Density and screen size come
 * from system-wide display metrics read once when the class loads, so the public size fields stay
 * fixed from then on. getRealSize instead queries the display on each call.
 */
package com.weldalin.mogu.tool.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes and dp/px conversion, read from the system display metrics.
 */
public class SizeKit {
    private static final DisplayMetrics METRICS = Resources.getSystem().getDisplayMetrics();

    /** Screen width and height in px. */
    public static final int width = METRICS.widthPixels;
    public static final int height = METRICS.heightPixels;

    /**
     * Precomputed px values; with density 2.75, dp2px(3) is 8.25 + 0.5 cut to 8.
     */
    public static final int dp1 = dp2px(1), dp2 = dp2px(2), dp3 = dp2px(3), dp4 = dp2px(4), dp5 = dp2px(5),
            dp6 = dp2px(6), dp8 = dp2px(8), dp9 = dp2px(9), dp10 = dp2px(10), dp12 = dp2px(12),
            dp14 = dp2px(14), dp15 = dp2px(15), dp16 = dp2px(16), dp17 = dp2px(17), dp18 = dp2px(18),
            dp20 = dp2px(20);

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds positive values to nearest: 1.5dp at density 3 gives
        // 4.5 + 0.5, so 5.
        return (int) (dp2pxFloat(dp) + 0.5f);
    }

    public static float dp2pxFloat(float dp) {
        return dp * METRICS.density;
    }

    public static float px2dp(float px) {
        return px / METRICS.density;
    }

    public static float px2dp(int px) {
        return px2dp((float) px);
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // When the system has no such dimen, the height falls back to 24dp.
        return id > 0 ? res.getDimensionPixelSize(id) : dp2px(24);
    }

    /** The display's full size in px, system bars included: {width, height}. */
    public static int[] getRealSize(Context context) {
        Point p = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(p);
        return new int[]{p.x, p.y};
    }

    /** Width divided by height of the full display. */
    public static float getScreenRatio(Context context) {
        int[] size = getRealSize(context);
        // A 1080 × 2340 display gives about 0.46.
        return (float) size[0] / size[1];
    }
}
