/** Stand-in for the hjq Toast library (not served here): answers true to keep a text from being shown. */
package com.hjq.toast;

public interface IToastInterceptor {
    boolean intercept(CharSequence text);
}
