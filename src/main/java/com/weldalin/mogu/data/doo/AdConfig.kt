package com.weldalin.mogu.data.doo

import android.os.Handler
import android.os.Looper
import com.weldalin.mogu.config.AppMain
import com.weldalin.mogu.data.dto.AdColumnDto
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.mvp.model.cache.UserCache

/**
 * The ads of the combined config, by slot (AdColumnDto.getKey). Type 1 is the splash image.
 */
object AdConfig {
    private var mAds: List<AdColumnDto>? = null
    private val mWaiting = ArrayList<Pair<String, (AdColumnDto) -> Unit>>()
    private val mMain = Handler(Looper.getMainLooper())

    /**
     * Hands the slot's ad to callback on the main thread, once the config has arrived; nothing
     * when the slot has no ad that is running now and was not closed.
     */
    fun getAd(type: Int, location: String? = null, callback: (AdColumnDto) -> Unit) {
        val key = AdColumnDto.getKey(type, location)
        synchronized(mWaiting) {
            if (mAds == null) {
                mWaiting.add(key to callback)
                return
            }
        }
        find(key)?.let(callback)
    }

    fun setupConfig(ads: List<AdColumnDto>?) {
        val list = ads ?: emptyList()
        SplashImage.save(AppMain.app, list.firstOrNull { it.type == 1 })
        val waiting = synchronized(mWaiting) {
            mAds = list
            ArrayList(mWaiting).also { mWaiting.clear() }
        }
        mMain.post { waiting.forEach { (key, callback) -> find(key)?.let(callback) } }
    }

    private fun find(key: String): AdColumnDto? {
        val now = System.currentTimeMillis()
        return mAds?.firstOrNull {
            it.key == key && (it.start == null || now >= it.start) && (it.stop == null || now < it.stop)
                    && !UserCache.getBoolean("adClosed_" + it.id) && !AppCache.getBoolean("adClosed_" + it.id)
        }
    }
}
