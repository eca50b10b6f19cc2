package com.sellarel.reader.util;

import android.content.Context;

public class Utility {

    /** dp → px, rounded to the nearest pixel */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
