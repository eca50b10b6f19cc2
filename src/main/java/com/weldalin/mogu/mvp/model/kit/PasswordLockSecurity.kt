/*
 * Shows LockActivity when a user with a password lock brings the app back from the background.
 * secureVerify is the pending-check flag: onActivityStopped arms it once the app leaves the
 * foreground, and the next onActivityStarted either launches the lock or clears it. ignoreNext
 * skips one such check, and the ignores list exempts matching screens from both arming and
 * triggering.
 */
package com.weldalin.mogu.mvp.model.kit

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle

import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.view.zone.lock.LockActivity
import com.weldalin.mogu.tool.util.Lists

class PasswordLockSecurity(private val application: Application) {

    /** 是否需要锁屏密码验证, 用户切换到后台之后，再次启动需要验证密码。 */
    private var secureVerify = true

    /** 是否忽略接下比启动的Activity */
    private var ignoreNext = false

    /** 忽略Activity */
    private var ignores = listOf(
            "SplashActivity", "LoginActivity", "AccountVerifyActivity"
    )

    private val mSecureListener = SecureListener()

    init {
        application.registerActivityLifecycleCallbacks(mSecureListener)
    }

    fun ignoreNext() {
        ignoreNext = true
    }

    inner class SecureListener : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

        }

        override fun onActivityStarted(activity: Activity) {
            if (!secureVerify) return
            // Spending the skip also clears the pending check, so the lock is not shown until the
            // app is backgrounded again.
            if (ignoreNext) {
                ignoreNext = false
                secureVerify = false
                return
            }
            if (!Master.self().hasPasswordLock()) {
                secureVerify = false
                return
            }
            val localClassName = activity.localClassName
            // An ignored screen leaves the flag set. For splash then main, splash passes and main
            // launches the lock.
            if (!ignored(localClassName)) {
                secureVerify = false
                LockActivity.start(activity, 0, 3)
            }
        }

        override fun onActivityResumed(activity: Activity) {

        }

        override fun onActivityPaused(activity: Activity) {

        }

        override fun onActivityStopped(activity: Activity) {
            if (!isOnForeground() && Master.self().hasPasswordLock()) {
                val localClassName = activity.localClassName
                if (!ignored(localClassName)) {
                    secureVerify = true
                }
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityDestroyed(activity: Activity) {

        }

        /**
         * This is a substring match, so any class name containing one of the entries counts as
         * ignored.
         */
        private fun ignored(localClassName: String): Boolean {
            return ignores.any { localClassName.contains(it) }
        }

        /**
         * 当前程序是否在前台
         */
        private fun isOnForeground(): Boolean {
            // Returns true only when this app's own process reports IMPORTANCE_FOREGROUND. If
            // Lists.ok rejects the process list, it returns false.
            val activityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val appProcesses = activityManager.runningAppProcesses
            if (Lists.ok(appProcesses)) {
                val packageName = application.packageName
                for (appProcess in appProcesses) {
                    if (appProcess!!.processName == packageName && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) { // importance 该process的重要程度 分为几个级别，数值越低就越重要。
                        return true
                    }
                }
            }
            return false
        }
    }
}
