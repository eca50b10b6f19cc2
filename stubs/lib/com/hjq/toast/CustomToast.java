/** Stand-in for the hjq Toast library (not served here): the library draws this one in its own window; here it is shown as the system toast. */
package com.hjq.toast;

import android.app.Application;

public class CustomToast extends NormalToast {
    public CustomToast(Application application) {
        super(application);
    }
}
