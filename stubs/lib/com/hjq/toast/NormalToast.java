/** Stand-in for the hjq Toast library (not served here): the system toast. */
package com.hjq.toast;

import android.app.Application;
import android.widget.Toast;

public class NormalToast extends Toast {
    public NormalToast(Application application) {
        super(application);
    }
}
