/** Plain stand-in for the Pangle ads SDK (not served here; no ads are served): what the app lets the SDK use. */
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }
}
