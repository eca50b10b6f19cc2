/** Plain stand-in for MobPush (not served here): a notification message with its extras. */
package com.mob.pushsdk;

import java.util.HashMap;

public class MobPushNotifyMessage {
    private final String mTitle;
    private final String mContent;
    private final HashMap<String, String> mExtrasMap;

    public MobPushNotifyMessage(String title, String content, HashMap<String, String> extrasMap) {
        mTitle = title;
        mContent = content;
        mExtrasMap = extrasMap == null ? new HashMap<>() : extrasMap;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public HashMap<String, String> getExtrasMap() {
        return mExtrasMap;
    }

    @Override
    public String toString() {
        return "MobPushNotifyMessage{title='" + mTitle + "', content='" + mContent + "', extrasMap=" + mExtrasMap + "}";
    }
}
