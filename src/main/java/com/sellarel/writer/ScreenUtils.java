package com.sellarel.writer;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
    private static DisplayMetrics sMetrics;

    /**
     * Keeps the display metrics of the first context; later calls do nothing.
     */
    public static void init(Context context) {
        if (sMetrics == null) {
            sMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        }
    }

    public static float dpToPx(float dp) {
        return dp * sMetrics.density;
    }
}
