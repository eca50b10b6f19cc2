package com.weldalin.mogu.data.doo

import com.google.gson.reflect.TypeToken
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.GsonKit

/**
 * Readings of the server config.
 */
object AppConfigUtil {

    /** A config text holding a JSON object, e.g. syncErrorCodeInfo {"code": "info"}; empty when blank or not JSON. */
    fun getMap(text: String?): Map<String, String> {
        if (text.isNullOrBlank()) return emptyMap()
        return try {
            GsonKit.gson.fromJson<Map<String, String>>(text, object : TypeToken<Map<String, String>>() {}.type) ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }
    }

    /** The share button in the writing screen: the user's choice once made, else the server's shareChapter. */
    val writeShareChapter: Boolean
        get() = if (AppCache.contains("funShareDisplay_${Master.userId()}")) WriteSetup.setup.funShareDisplay
                else AppConfig.config.shareChapter
}
