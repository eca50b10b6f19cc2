/*
 * Tells a recreated process apart from an ordinary restore by saving, and later comparing, a
 * timestamp taken once per process. restore either starts the splash through the given SplashTask
 * or finishes it, and keeps a started task until tryRecover finishes it and closes the calling
 * activity.
 */
package com.weldalin.mogu.tool.util

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.mvp.FDCore
import com.sellarel.fdroid.utils.FastTask

object RecoverInstanceState {
    
    /**
     * Set once, when this object is first initialized, so it identifies the current process run.
     */
    private var mStartupTime = System.currentTimeMillis()
    private var mLastStartupId: Long = -1
    private var mSplashTask: SplashTask? = null
    
    fun store(outState: Bundle) {
        outState.putLong("AppStartupTime", mStartupTime)
    }

    fun restore(context: Context, savedInstanceState: Bundle, splashTask: SplashTask) {
        val startupId = savedInstanceState.getLong("AppStartupTime")
        // Equal values mean the state was saved in this same process, so the splash is finished at
        // once.
        if (startupId != mStartupTime) {
            // Only the first restore of a given saved value starts a splash; a repeat waits for
            // configuration instead.
            if (startupId != mLastStartupId) {
                mLastStartupId = startupId
                mSplashTask = splashTask
                splashTask.startSplash()
            } else {
                // 先等待配置加载，当配置加载完成时，关闭启动页
                object : FastTask<Ignore>() {
                    override fun task(): Ignore {
                        FDCore.waitConfigFinish()
                        return Ignore.instance
                    }
                }.runIO(object : FastTask.Result<Ignore>() {
                    override fun stop() {
                        splashTask.splashFinish()
                    }
                })
            }
        } else {
            splashTask.splashFinish()
        }
    }
    
    fun tryRecover(context: Activity): Boolean {
        val splashTask = mSplashTask
        if (null == splashTask) {
            // True means no splash is pending, so the caller may proceed.
            return true
        } else {
            splashTask.splashFinish()
            mSplashTask = null
            context.finish()
            return false
        }
    }

    abstract class SplashTask(val activity: Activity, val runnable: Runnable) {
        
        /** 启动闪屏 */
        abstract fun startSplash()
        
        /** 闪屏结束 */
        fun splashFinish() {
            // A destroyed activity gets no callback.
            if (!activity.isDestroyed) {
                runnable.run()
            }
        }
    }
    
}
