/** Plain stand-in for MobSDK (not served here; its services are not rebuilt): keeps the user's privacy-policy answer. */
package com.mob;

public class MobSDK {
    private static volatile boolean sPolicyGranted;

    public static void submitPolicyGrantResult(boolean granted) {
        sPolicyGranted = granted;
    }
}
