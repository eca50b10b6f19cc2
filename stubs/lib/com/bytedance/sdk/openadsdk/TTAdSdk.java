/** Plain stand-in for the Pangle ads SDK (not served here; no ads are served): init does nothing; the ad manager's loaders report an error. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
