/** Plain stand-in for MobLink (not served here; no deep-link service delivers scenes): keeps the app's restore listener. */
package com.mob.moblink;

public class MobLink {
    private static RestoreSceneListener sListener;

    public static void setRestoreSceneListener(RestoreSceneListener listener) {
        sListener = listener;
    }
}
