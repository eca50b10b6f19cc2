/** Plain stand-in for MobPush (not served here): a custom (silent) message with its extras. */
package com.mob.pushsdk;

import java.util.HashMap;

public class MobPushCustomMessage {
    private final String mContent;
    private final HashMap<String, String> mExtrasMap;

    public MobPushCustomMessage(String content, HashMap<String, String> extrasMap) {
        mContent = content;
        mExtrasMap = extrasMap == null ? new HashMap<>() : extrasMap;
    }

    public String getContent() {
        return mContent;
    }

    public HashMap<String, String> getExtrasMap() {
        return mExtrasMap;
    }

    @Override
    public String toString() {
        return "MobPushCustomMessage{content='" + mContent + "', extrasMap=" + mExtrasMap + "}";
    }
}
