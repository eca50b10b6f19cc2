/** Plain stand-in for the Shanyan one-key login SDK (not served here; the operator sign-in service is not rebuilt): a click on a view added to the login page. */
package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
