package com.weldalin.mogu.config

import android.app.Application
import android.os.Build
import com.sellarel.fdroid.mvp.FDCore
import com.sellarel.fdroid.utils.T
import com.sellarel.loading.Loading
import com.weldalin.mogu.exception.AppCrashCatch
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.LoadingAdapter
import com.weldalin.mogu.mvp.model.biz.route.RouteLink
import com.weldalin.mogu.mvp.model.cache.CacheManager
import com.weldalin.mogu.mvp.model.db.hold.AppHolder
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.file.AppFileManager
import com.weldalin.mogu.mvp.model.kit.AppManager
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.model.kit.push.PushManager
import com.weldalin.mogu.mvp.model.log.LogManager
import com.weldalin.mogu.tool.util.ToastHelper

/**
 * The app's start-up, handed to FDCore.init by App.onCreate; holds the application for callers.
 */
object AppMain : FDCore.Starter {

    val app: Application
        @JvmName("app") get() = FDCore.getApplication()

    fun getApp(): Application = app

    @JvmStatic
    fun getApplication(): Application = app

    override fun onCreate(application: Application) {
        // Values first (MMKV), then the folders the caches live in, then the caches themselves.
        CacheManager.init(application)
        AppFileManager.init(application)
        CacheManager.setup(application)
        Api.init(application)
        // Master reads the logged-in account from the app database.
        AppHolder.init(application)
        Master.init()
        LogManager.init(application)
        // The crash catch posts an endless Looper.loop to the main looper. Robolectric drives the
        // main looper from the test thread itself, where that loop would never return.
        if (Build.FINGERPRINT != "robolectric") AppCrashCatch.init(LogManager)
        SkinManager.init(application)
        T.setWrapper(ToastHelper.init(application))
        Loading.initDefault(LoadingAdapter())
        PushManager.init()
        RouteLink.init()
        AppManager.onAppCreate(application)
    }
}
