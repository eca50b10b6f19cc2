/*
 * Counts activities from creation to destruction through the utility library's lifecycle
 * callbacks, and calls AppManager.onAppExit whenever that count returns to zero.
 */
package com.weldalin.mogu.mvp.model.kit

import android.app.Activity

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils

/**
 * Activity 生命周期监听器
 */
class ActivityLifecycleMonitor {

    // 已启动的Activity数目
    private var mStartedActivityCount = 0

    init {
        ActivityUtils.addActivityLifecycleCallbacks(object : Utils.ActivityLifecycleCallbacks() {
            override fun onActivityCreated(activity: Activity) {
                mStartedActivityCount++
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Two created activities give a count of 2. Destroying both brings it to 0 and
                // fires the exit, and a later creation counts up again from there.
                mStartedActivityCount--
                if (mStartedActivityCount == 0) {
                    onAppExit()
                }
            }
        })
    }

    /**
     * APP 退出
     */
    private fun onAppExit() {
        AppManager.onAppExit()
    }
}
