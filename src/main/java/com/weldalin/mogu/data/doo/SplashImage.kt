/*
 * Caches one splash-screen ad locally: save stores the ad's id plus a JSON record that points at a
 * copied image file, and get reads that record back only while the current time lies inside its
 * start/stop window. Both keys live in AppCache, and SPLASH_ID marks whether a record exists; save
 * compares against it to skip repeat work. The image is fetched and copied in a FastTask IO run,
 * so the record appears only once that background work finishes, and a get before then returns
 * null.
 */
package com.weldalin.mogu.data.doo

import android.content.Context

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.dto.AdColumnDto
import com.weldalin.mogu.data.pov.SplashPov
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.mvp.model.file.AppFileManager
import com.weldalin.mogu.mvp.model.kit.GsonKit
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.tool.util.FileUtils

/**
 * Splash开屏图缓存
 */
class SplashImage private constructor() {

    companion object {
        const val SPLASH_ID = "splash_id"
        const val SPLASH_JSON = "splash_json"

        /**
         * Returns null when no id is stored, when the JSON fails to parse, or when the window has
         * not begun or has passed.
         */
        fun get(): SplashPov? {
            if (AppCache.contains(SPLASH_ID)) {
                try {
                    val splashJson = AppCache.getString(SPLASH_JSON, "")
                    val splash = GsonKit.getGson().fromJson(splashJson, SplashPov::class.java)
                    if (isValid(splash)) {
                        return splash
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // 无记录或无效
            return null
        }

        private fun isValid(splash: SplashPov): Boolean {
            val now = System.currentTimeMillis()
            // Both bounds are exclusive: with start 1000 and stop 2000, a time of 2000 is already
            // invalid.
            return now > splash.start && now < splash.stop
        }

        fun save(context: Context, adColumnDto: AdColumnDto?) {
            if (adColumnDto == null) {
                // 清理缓存
                clean()
            } else {
                // 1. 开屏图没有发生变更
                if (AppCache.contains(SPLASH_ID)) {
                    val id = AppCache.getString(SPLASH_ID)
                    // When the incoming ad id matches the stored id, nothing is fetched again.
                    if (id == adColumnDto.id) {
                        return
                    }
                }
                // 2. 缓存开屏图信息，将开屏图缓存到本地
                object : FastTask<Ignore>() {
                    override fun task(): Ignore {
                        val origin = ImageLoader.getFile(context, adColumnDto.image)
                        if (origin != null) {
                            val file = FileUtils.copySingleFile(origin, AppFileManager.getUserDir())
                            val pov = SplashPov(adColumnDto, file.absolutePath)

                            // The id is written only after the image file was obtained, so if
                            // getFile returns null the old record stays and a later save with this
                            // id tries again.
                            AppCache.putString(SPLASH_ID, adColumnDto.id)
                            AppCache.putString(SPLASH_JSON, GsonKit.getGson().toJson(pov))
                        }
                        return Ignore.instance
                    }
                }.runIO()
            }
        }

        private fun clean() {
            // Keys are removed only when the id key exists.
            if (AppCache.contains(SPLASH_ID)) {
                AppCache.remove(SPLASH_ID)
                AppCache.remove(SPLASH_JSON)
            }
        }
    }

}
