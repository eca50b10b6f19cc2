package com.sellarel.fdroid.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts, through the wrapper when one is set, else a plain Toast.
 */
public class T {
    private static Wrapper sWrapper;

    /** Shows the toasts in place of T. */
    public interface Wrapper {
        void showS(Context context, String message);

        void showL(Context context, String message);
    }

    public static void setWrapper(Wrapper wrapper) {
        sWrapper = wrapper;
    }

    public static void showS(Context context, String message) {
        if (sWrapper != null) sWrapper.showS(context, message);
        else Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showL(Context context, String message) {
        if (sWrapper != null) sWrapper.showL(context, message);
        else Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
