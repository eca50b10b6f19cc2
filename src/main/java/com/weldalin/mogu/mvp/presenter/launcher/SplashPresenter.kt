/*
 * Runs the startup work through FastTask.runIO and reports a StartModeVo to the splash view. The
 * task migrates the stored config version, then returns a normal mode passed through calCostTime
 * with the task's start time. A failure is logged and turned into a failed mode that carries the
 * error info. The view is called only while the presenter is active.
 */
package com.weldalin.mogu.mvp.presenter.launcher

import android.os.SystemClock
import com.elvishew.xlog.XLog
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.vo.StartModeVo
import com.weldalin.mogu.mvp.model.cache.AppCache

class SplashPresenter : SplashContract.Presenter() {

    override fun startup() {
        object : FastTask<StartModeVo>() {
            override fun task(): StartModeVo {
                // Taken inside the task, so the measured span starts with main().
                val launchTime = SystemClock.elapsedRealtime()
                return main().calCostTime(launchTime)
            }
        }.runIO(object : FastTask.Result<StartModeVo>() {
            override fun success(startModeVo: StartModeVo) {
                if (isActive) {
                    mView.startup(startModeVo)
                }
            }
            override fun fail(error: Throwable, info: String) {
                // Logging is guarded so that an exception in the logger cannot stop the failed
                // mode from reaching the view.
                try {
                    XLog.e("startup", error)
                } catch (e: Exception) {
                }
                if (isActive) {
                    mView.startup(StartModeVo.fail(info))
                }
            }
        }, mView)
    }

    private fun main(): StartModeVo {
        migrationConfigVersion()
        return StartModeVo.normal()
    }

    /**
     * 版本自动更新的迁移算法
     */
    private fun migrationConfigVersion() {
        try {
            // A missing key reads as Int.MAX_VALUE.
            val version = AppCache.getInt("config_version", Int.MAX_VALUE)
            migrationConfigVersion(version)
        } catch (e: Exception) {
            XLog.e("migrationConfigVersion", e)
        }
    }

    private fun migrationConfigVersion(version: Int) {
        // versions other than 2 and 3 are stored as 1
        var newVersion = 1
        if (version == 1) {
            return
        }
        when (version) {
            1 -> {
                newVersion = 2
                XLog.d("migration 1 -> 2")
            }
            2 -> {
                newVersion = 3
                XLog.d("migration 2 -> 3")
            }
            3 -> {
                newVersion = 4
                XLog.d("migration 3 -> 4")
            }
        }
        // The new version is stored before recursing.
        AppCache.putInt("config_version", newVersion)
        // Recurses with the stored value; the only exit is a call that receives 1.
        migrationConfigVersion(newVersion)
    }

}
