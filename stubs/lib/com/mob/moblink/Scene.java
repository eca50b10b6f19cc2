/** Plain stand-in for MobLink (not served here): a deep-link scene, a path with its parameters. */
package com.mob.moblink;

import java.util.HashMap;

public class Scene {
    private final String mPath;
    private final HashMap<String, Object> mParams;

    public Scene(String path, HashMap<String, Object> params) {
        mPath = path;
        mParams = params == null ? new HashMap<>() : params;
    }

    public String getPath() {
        return mPath;
    }

    public HashMap<String, Object> getParams() {
        return mParams;
    }
}
