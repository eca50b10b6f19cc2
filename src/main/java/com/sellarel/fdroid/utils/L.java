package com.sellarel.fdroid.utils;

import android.util.Log;

/**
 * Log.
 */
public class L {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
