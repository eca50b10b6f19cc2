/*
 * Sets up the app's caches in two calls. init starts MMKV and binds AppCache to its default store,
 * so it must come before any AppCache use. setup builds an RxCache that stores Gson-converted data
 * in a DataCache folder under the app cache directory and registers it as the RxCache default. It
 * then configures the WebView cache interceptor to use a WebViewCache folder there.
 */
package com.weldalin.mogu.mvp.model.cache

import android.content.Context

import com.weldalin.mogu.mvp.model.file.AppFileManager
import com.weldalin.mogu.mvp.model.kit.GsonKit
import com.tencent.mmkv.MMKV
import com.zchu.rxcache.RxCache
import com.zchu.rxcache.diskconverter.GsonDiskConverter

import java.io.File

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst

object CacheManager {
    lateinit var rxCache: RxCache
    
    /**
     * 初期化
     */
    fun init(context: Context) {
        // MMKV
        MMKV.initialize(context)
        // Must follow MMKV.initialize, since AppCache.init calls MMKV.defaultMMKV.
        AppCache.init()
    }
    
    /**
     * 配置
     */
    fun setup(context: Context) {
        val cacheDir = AppFileManager.getCacheDir()
        
        // RxCache
        rxCache = RxCache.Builder()
            .appVersion(6004)
            .diskDir(File(cacheDir, "DataCache"))
            .diskConverter(GsonDiskConverter(GsonKit.getGson()))
            .setDebug(false)
            .build()
        RxCache.initializeDefault(rxCache)

        // WebCache
        val builder = WebViewCacheInterceptor.Builder(context)
        // The size limit works out to 1024 * 1024 * 200 = 209,715,200 bytes (200 MiB), converted
        // to Long for setCacheSize.
        builder.setCachePath(File(cacheDir, "WebViewCache"))
            .setCacheSize((1024 * 1024 * 200).toLong())
            .setConnectTimeoutSecond(30)
            .setReadTimeoutSecond(30)
            .setDebug(false)
        WebViewCacheInterceptorInst.getInstance().init(builder)
    }
}
