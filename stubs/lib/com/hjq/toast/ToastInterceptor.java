/** Stand-in for the hjq Toast library (not served here): keeps empty texts from being shown. */
package com.hjq.toast;

import android.text.TextUtils;

public class ToastInterceptor implements IToastInterceptor {
    @Override
    public boolean intercept(CharSequence text) {
        return TextUtils.isEmpty(text) || TextUtils.getTrimmedLength(text) == 0;
    }
}
