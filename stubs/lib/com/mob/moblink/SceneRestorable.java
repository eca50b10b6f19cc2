/** Plain stand-in for MobLink (not served here): an activity that takes a restored scene. */
package com.mob.moblink;

public interface SceneRestorable {
    void onReturnSceneData(Scene scene);
}
