/** Plain stand-in for the Pangle ads SDK (not served here; no ads are served): constants. */
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    enum RitScenes {
        HOME_GET_BONUS
    }
}
