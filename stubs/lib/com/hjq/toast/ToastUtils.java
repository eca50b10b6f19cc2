/** Stand-in for the hjq Toast library (not served here): shows texts through the set strategy and toast, after the interceptor. */
package com.hjq.toast;

import android.view.View;
import android.widget.Toast;

public class ToastUtils {
    private static Toast sToast;
    private static IToastStrategy sStrategy;
    private static IToastInterceptor sInterceptor;

    public static void setToastInterceptor(IToastInterceptor interceptor) {
        sInterceptor = interceptor;
    }

    public static void setToastStrategy(IToastStrategy strategy) {
        sStrategy = strategy;
        if (sToast != null) strategy.bind(sToast);
    }

    public static void setToast(Toast toast) {
        sToast = toast;
        if (sStrategy != null) sStrategy.bind(toast);
    }

    public static void setView(View view) {
        if (sToast != null) sToast.setView(view);
    }

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        if (sToast != null) sToast.setGravity(gravity, xOffset, yOffset);
    }

    public static void show(CharSequence text) {
        // With no strategy set, this stub drops the text silently, unlike the hjq library, which
        // throws when ToastUtils has not been initialised.
        if (sStrategy == null || (sInterceptor != null && sInterceptor.intercept(text))) return;
        sStrategy.show(text);
    }
}
