/*
 * Carries the user ID, device ID and extra metadata of one sync operation; instances come from
 * DocSync.obtainOperateContext.
 */
package com.weldalin.docsync.base;

import java.util.Map;

public class OperateContext {
    private String userId;
    private String deviceId;
    private Map<String, String> extras;

    OperateContext(String userId, String deviceId, Map<String, String> extras) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.extras = extras;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * Produces a string such as "userId:u1;deviceId:d1;k:v", adding one ";key:value" per extra in
     * the map's iteration order. Null IDs print as "null".
     */
    public String toMeta() {
        if (extras == null) {
            return "userId:"+userId+";deviceId:"+deviceId;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("userId:"+userId+";deviceId:"+deviceId);
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            sb.append(";").append(entry.getKey()).append(":").append(entry.getValue());
        }
        return sb.toString();
    }
}
