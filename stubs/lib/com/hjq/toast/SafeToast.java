/** Stand-in for the hjq Toast library (not served here): the system toast, ignoring the window errors that Android 7.1 throws on show. */
package com.hjq.toast;

import android.app.Application;

public class SafeToast extends NormalToast {
    public SafeToast(Application application) {
        super(application);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (RuntimeException ignored) {
            // a token that went away before the toast was shown
        }
    }
}
