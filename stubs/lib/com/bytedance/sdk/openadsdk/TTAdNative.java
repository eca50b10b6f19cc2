/** Plain stand-in for the Pangle ads SDK (not served here; no ads are served): loads ads; every load reports ERROR_NO_AD. */
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface TTAdNative {
    int ERROR_NO_AD = 20001;
    String NO_AD_MESSAGE = "No ads are available";

    void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener);

    void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener);

    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
