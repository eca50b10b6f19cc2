/*
 * Sets up XLog so that each log call goes both to the Android system log and to dated files in a
 * "daily" folder, and sends RxJava errors and RxJavaConfig-intercepted errors into that log. When
 * AppCrashCatch reports a crash, the crash is logged and a confirm dialog opens on the current
 * activity. Confirming starts reportError, which zips the log folder through export() and uploads
 * the archive on a background FastTask, using the activity's loading and toast UI. init must run
 * before logging so that the printers exist.
 */
package com.weldalin.mogu.mvp.model.log

import android.app.Application
import android.text.format.DateUtils
import android.util.Log
import com.elvishew.xlog.LogConfiguration
import com.elvishew.xlog.LogUtils
import com.elvishew.xlog.XLog
import com.elvishew.xlog.printer.AndroidPrinter
import com.elvishew.xlog.printer.file.FilePrinter
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator
import com.sellarel.fdroid.config.RxJavaConfig
import com.sellarel.fdroid.mvp.model.api.bean.ApiFinish
import com.sellarel.fdroid.utils.ActivityPageManager
import com.sellarel.fdroid.utils.FastTask
import com.sellarel.fdroid.utils.T
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.config.Const
import com.weldalin.mogu.exception.AppCrashCatch
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.file.AppFileManager
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.tool.util.Devices
import com.weldalin.mogu.tool.util.DateTimeUtil
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import java.io.File
import org.joda.time.DateTime

object LogManager : AppCrashCatch.CrashHandler, Consumer<Throwable>, RxJavaConfig.ErrorInterceptor {
    /**
     * Resolved lazily on first use by init or export. Both use this same value, so export zips
     * exactly the folder that FilePrinter writes to.
     */
    private val logPath: String by lazy { AppFileManager.getLogDir().absolutePath + "/daily" }

    /**
     * 初始化XLog配置
     */
    fun init(application: Application) {
        // With Log.INFO, verbose and debug calls are dropped before reaching either printer.
        val config = LogConfiguration.Builder()
                .logLevel(Log.INFO) // 指定日志级别，低于该级别的日志将不会被打印
                .tag("墨咕") // 指定 TAG
                .t()
                .st(5) // 指定日志栈深度
                .build()
        // DateFileNameGenerator gives one file per day. NeverBackupStrategy keeps a file from
        // rotating by size, and files not modified within a week are deleted by the clean
        // strategy.
        val printer = FilePrinter.Builder(logPath) // 指定保存日志文件的路径
                .backupStrategy(NeverBackupStrategy()) // 指定备份策略
                .fileNameGenerator(DateFileNameGenerator()) // 指定日志文件名生成器
                .cleanStrategy(FileLastModifiedCleanStrategy(DateUtils.WEEK_IN_MILLIS)) // 指定日志文件清除策略
                .build()

        XLog.init(config, AndroidPrinter()/* 在 Android 中指定日志输出为系统 log */, printer)
        // 设置 RxJava Error Intercept
        RxJavaConfig.interceptor = LogManager
        // Receives errors RxJava cannot deliver to a subscriber; accept only logs them under the
        // "RxJava" tag.
        RxJavaPlugins.setErrorHandler(LogManager)
    }

    /**
     * Builds a timestamped zip of every file in logPath and returns it. The time string goes down
     * to seconds, so two exports in the same second reuse one name.
     */
    fun export(): File {
        val time = DateTimeUtil.string(DateTime.now(), "yyyy_MM_dd_HH_mm_ss")
        val fileName = when {
            // When logged in, the user id sits between the prefix and the time, e.g. user 42 gives
            // "-42-<time>.zip".
            Master.isLogin() -> "POME-${Master.userId()}-$time.zip"
            else -> "POME-$time.zip"
        }
        val file = File(AppFileManager.getCacheDir(), fileName)
        // 打包文件夹下所有文件到指定文件下
        LogUtils.compress(logPath, file.absolutePath)
        // 返回打包后的文件，逻辑结束
        return file
    }

    /**
     * Logs the crash first, so the report that export later zips already contains it.
     */
    override fun handlerAppCrash(thread: Thread, throwable: Throwable) {
        XLog.e("AppCrash", throwable)
        // 展示一个对话框
        ConfirmDialog.newInstance("出错啦", throwable.message.toString(), "取消", "上报错误", true)
                .setCallback(object : ConfirmDialog.Callback {
                    override fun onConfirm(text: String?, confirmed: Boolean) {
                        if (confirmed) {
                            // Runs only when the dialog reports confirmed, i.e. the report button.
                            // The report then needs the current page to be a BaseActivity for its
                            // UI callbacks.
                            val activity = ActivityPageManager.getInstance().currentActivity()!! as BaseActivity<*, *, *>?
                            activity?.let { reportError(activity) }
                        }
                    }
                })
                .show(ActivityPageManager.getInstance().currentActivity()?.supportFragmentManager)
    }

    /**
     * The upload runs inside task() on the IO side of FastTask, with export() called there too so
     * zipping stays off the calling thread. The returned string reaches success as a long toast;
     * start and stop wrap the task in the activity's loading dialog.
     */
    fun reportError(activity: BaseActivity<*, *, *>) {
        object : FastTask<String>() {
            override fun task(): String {
                Api.app().uploadFile(4, 100, export()) // 上传日志
                Const.getChannel()
                Devices.getDeviceModel()
                Devices.getSystemModel()
                val userId: String = Master.self().userId
                val nickname = Master.self().nickname
                return "上报成功"
            }
        }.runIO(FastTask.resultApi(Api.get(), object : ApiFinish<String>() {
            override fun start() = activity.showLoadingDialog()
            override fun success(info: String) = T.showL(activity, info)
            override fun fail(error: Throwable, info: String) { activity.showError(info) }
            override fun stop() = activity.hideLoadingDialog()
        }))
    }

    override fun accept(throwable: Throwable) {
        XLog.e("RxJava", throwable)
    }

    /**
     * Logs every error under the "FastTask" tag and returns true for all of them.
     */
    override fun onError(e: Throwable): Boolean {
        XLog.e("FastTask", e)
        return true
    }
}
