/** Stand-in for the hjq Toast library (not served here): how ToastUtils makes, shows and cancels its toast. */
package com.hjq.toast;

import android.app.Application;
import android.widget.Toast;

public interface IToastStrategy {
    Toast create(Application application);

    void bind(Toast toast);

    void show(CharSequence text);

    void cancel();
}
