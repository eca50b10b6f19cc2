/** Plain stand-in for the Pangle ads SDK (not served here; no ads are served): makes ad loaders. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            @Override
            public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
                listener.onError(ERROR_NO_AD, NO_AD_MESSAGE);
            }

            @Override
            public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
                listener.onError(ERROR_NO_AD, NO_AD_MESSAGE);
            }
        };
    }
}
