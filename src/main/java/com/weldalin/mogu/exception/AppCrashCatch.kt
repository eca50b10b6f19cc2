/*
 * Catches app crashes by storing a CrashHandler, replacing the default uncaught-exception handler
 * and re-entering Looper.loop() forever on the main thread, so each exception thrown out of the
 * main loop goes to the handler and the loop restarts; killProcess ends the process.
 */
package com.weldalin.mogu.exception

import android.os.Handler
import android.os.Looper
import android.os.Process
import kotlin.system.exitProcess

object AppCrashCatch {
    private var mDefaultUncaught: Thread.UncaughtExceptionHandler? = null
    private var mCrashHandler: CrashHandler? = null

    /**
     * <p> 初始化异常捕捉
     *
     * */
    fun init(crashHandler: CrashHandler) {
        mCrashHandler = crashHandler
        // Posting runs this setup inside a main-looper message, so the nested Looper.loop() calls
        // below run on the main thread.
        Handler(Looper.getMainLooper()).post {
            mDefaultUncaught = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { t, e ->
                mCrashHandler?.handlerAppCrash(t, e)
                callDefaultUncaught(t, e)
            }
            /* 保持主线程死循环, 避免崩溃后主线程退出 */
            while (true) {
                try {
                    Looper.loop()
                } catch (e: Throwable) {
                    val looper = Looper.getMainLooper()
                    val t = looper.thread
                    mCrashHandler?.handlerAppCrash(t, e)
                }
            }
        }
    }

    /**
     * <p> 杀死进程
     *
     * */
    fun killProcess() {
        Process.killProcess(Process.myPid())
        exitProcess(10)
    }

    private fun callDefaultUncaught(t: Thread, e: Throwable) {
        // Gives the handler saved in init a new Thread built with t as its Runnable, not t itself.
        mDefaultUncaught?.uncaughtException(Thread(t), e)
    }

    /**
     * <p> 处理异常捕捉器
     *
     * */
    interface CrashHandler {
        fun handlerAppCrash(thread: Thread, throwable: Throwable)
    }

    /**
     * <p> 忽略异常, 不做任何处理
     *
     * */
    class FuckKillApplicationHandler : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(t: Thread, e: Throwable) {
        }
    }


}
