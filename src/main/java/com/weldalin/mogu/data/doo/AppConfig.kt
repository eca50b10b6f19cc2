package com.weldalin.mogu.data.doo

import com.elvishew.xlog.XLog
import com.weldalin.mogu.data.dto.AppConfigDto
import com.weldalin.mogu.mvp.model.api.Api

/**
 * The app's settings from the server (sync rates, links, share texts); the defaults of
 * AppConfigDto until the combined config or a refresh arrives.
 */
object AppConfig {
    @JvmField
    @Volatile
    var config = AppConfigDto()

    private var mFetched = false
    private val mWaiting = ArrayList<(AppConfigDto) -> Unit>()

    @JvmStatic
    fun getConfig(): AppConfigDto = config

    /** Hands the server's config to callback: at once when it has arrived, else when it does. */
    fun fetchConfig(callback: (AppConfigDto) -> Unit) {
        synchronized(mWaiting) {
            if (!mFetched) {
                mWaiting.add(callback)
                return
            }
        }
        callback(config)
    }

    /** Loads the config again (a push said it changed). */
    fun refreshConfig() {
        Api.app().getAppConfig().subscribe({ setupConfig(it) }, { XLog.tag("AppConfig").e("refreshConfig", it) })
    }

    fun setupConfig(dto: AppConfigDto?) {
        if (dto == null) return
        config = dto
        val waiting = synchronized(mWaiting) {
            mFetched = true
            ArrayList(mWaiting).also { mWaiting.clear() }
        }
        waiting.forEach { it(dto) }
    }
}
