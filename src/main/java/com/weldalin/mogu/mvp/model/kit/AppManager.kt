/*
 * Coordinates app-wide business work. At startup it starts writer sync, initializes combined
 * config and checks for a new version. It then branches once on login state: user mode refreshes
 * the profile and schedules online tasks when the token is valid, and guest mode fetches phone
 * info. Later login changes arrive through onUserStatus, which informs writer sync and push before
 * scheduling online or offline work. The monitors are built when the object is first accessed, but
 * passwordLockSecurity is lateinit and exists only after onAppCreate, so reading it earlier
 * throws.
 */
package com.weldalin.mogu.mvp.model.kit

import android.app.Application
import android.content.Context

import com.elvishew.xlog.XLog
import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.L
import com.weldalin.mogu.data.doo.AppTask
import com.weldalin.mogu.data.doo.CombineConfig
import com.weldalin.mogu.data.doo.NoticeCounter
import com.weldalin.mogu.data.doo.StatOnlineTime
import com.weldalin.mogu.data.doo.UpgradeManager
import com.weldalin.mogu.data.doo.WriteSetup
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.mvp.model.cache.UserCache
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.chuanglan.OneKeyLogin
import com.weldalin.mogu.mvp.model.kit.push.PushManager
import com.weldalin.mogu.mvp.model.task.ScheduleTask
import com.weldalin.mogu.tool.util.DateTimeUtil

import org.joda.time.DateTime

/**
 * APP 业务管理
 */
object AppManager {

    /** 网络状态监听 */
    @JvmStatic
    val networkStatusMonitor = NetworkStatusMonitor()

    /** Activity 生命周期监听 */
    @JvmStatic
    val activityLifecycleMonitor = ActivityLifecycleMonitor()

    /** 密码锁安全验证 */
    @JvmStatic
    lateinit var passwordLockSecurity: PasswordLockSecurity

    /**
     * APP启动
     */
    @JvmStatic
    fun onAppStartup(context: Context) {
        L.d("AppManager", "APP启动")
        // 启动写作
        WriterSync.startup()
        CombineConfig.init()
        UpgradeManager.checkNewVersion(false)

        if (Master.isLogin()) {
            onUserMode()
        } else {
            onGuestMode()
        }
    }

    /**
     * APP退出
     */
    @JvmStatic
    fun onAppExit() {
        L.d("AppManager", "APP退出")
    }

    /**
     * Dev mode depends only on whether the "develop" key exists in the app cache; its stored value
     * is never read.
     */
    @JvmStatic
    fun isDev(): Boolean {
        return AppCache.contains("develop")
    }

    /**
     * Uses the cached develop_host only when dev mode is on and that key exists. A host saved
     * without the develop key is ignored, and the fixed address is returned.
     */
    @JvmStatic
    fun getHost(): String {
        return if (isDev() && AppCache.contains("develop_host")) {
            AppCache.getString("develop_host")
        } else {
            "https://api.example/"
        }
    }

    /**
     * Must run before passwordLockSecurity is read. Constructing it also registers the lock's
     * activity callbacks on the application.
     */
    fun onAppCreate(application: Application) {
        passwordLockSecurity = PasswordLockSecurity(application)
    }

    /****************************************************************************************************
     * 用户模式下
     */

    /**
     * 用户模式下
     */
    private fun onUserMode() {
        // 加载个人信息
        if (Master.self().tokenValid()) {
            Master.refreshProfile()
            doOnlineTask()
        }
    }

    /****************************************************************************************************
     * 游客模式下
     */

    /**
     * 游客模式下
     */
    private fun onGuestMode() {
        // 本机号码识别
        OneKeyLogin.fetchPhoneInfo()
    }

    /****************************************************************************************************
     * 用户状态变化(登录、退出) [Master]
     */
    fun onUserStatus(context: Context, isLogin: Boolean) {
        // 写作同步
        WriterSync.onUserStatus(isLogin)
        // 推送
        PushManager.onUserStatus(isLogin)

        if (isLogin) { // 登录
            doOnlineTask()
        } else { // 退出
            doOfflineTask()
        }
    }

    /**
     * 4.用户登录线上任务
     */
    private fun doOnlineTask() {
        // One try covers the whole chain, so if WriteSetup.load or NoticeCounter.listen throws,
        // StatOnlineTime.start is skipped and the error is only logged. doDailyTask catches its
        // own errors and cannot stop the chain.
        ScheduleTask.schedule("doOnlineTask") {
            try {
                WriteSetup.load()
                NoticeCounter.listen()
                doDailyTask()

                StatOnlineTime.start()
            } catch (e: Exception) {
                recordError("doOnlineTask", e)
            }
        }
    }

    /********************************************************
     * 用户登录线上任务
     */

    /**
     * 1.每日首次启动APP触发
     */
    fun doDailyTask() {
        try {
            val current = DateTimeUtil.string(DateTime.now(), "yyyy-MM-dd")
            val last = UserCache.getString("daily_task_day")
            // Compares yyyy-MM-dd strings, so the report fires at most once per local calendar
            // day, however often this runs.
            if (last != current) { // 每天只触发一次
                // APP每日登录上报
                AppTask.report("daily_login")
                // The day is saved only after report returns. If report throws, the stored day
                // stays unchanged and the next call tries again.
                UserCache.putString("daily_task_day", current)
            }
        } catch (e: Exception) {
            recordError("doDailyTask", e)
        }
    }

    /**
     * 4.用户离线任务
     */
    private fun doOfflineTask() {
        ScheduleTask.schedule("doOfflineTask") {
            try {
                // As in doOnlineTask, a failure in reset skips stopping the online-time stats.
                NoticeCounter.reset()
                StatOnlineTime.stop()
            } catch (e: Exception) {
                recordError("doOfflineTask", e)
            }
        }
    }

    fun recordError(msg: String, e: Throwable) {
        XLog.tag("AppManager").e(msg, e)
    }

    /**
     * 异常情况下不需要提示用户，只记录错误
     */
    private fun recordAppsError(msg: String): FastTask.Result<Ignore> {
        return object : FastTask.Result<Ignore>() {
            override fun fail(error: Throwable, info: String) {
                recordError(msg, error)
            }
        }
    }
}
