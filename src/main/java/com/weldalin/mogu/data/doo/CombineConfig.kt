/*
 * Fetches combined app and ad configuration on a scheduled task and applies it to AppConfig and
 * AdConfig. Until a load succeeds, it schedules another attempt 30 seconds later.
 */
package com.weldalin.mogu.data.doo

import com.weldalin.mogu.data.dto.CombineConfigDto
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.model.task.ScheduleTask
import java.util.concurrent.TimeUnit

/**
 * 合并配置
 */
object CombineConfig {
    private var mInit = false
    private var mRetry = 0

    fun init() {
        ScheduleTask.schedule("CombineConfig", Runnable {
            loadCombineConfig()
        })
    }

    private fun loadCombineConfig() {
        // Stops a retry that is already queued from fetching again once a load has succeeded.
        if (mInit) return
        try {
            Api.app().getCombineData().execute().let {
                if (it.isSuccessful) {
                    val r = it.body()
                    if (r != null && r.isSuccess) {
                        setupConfig(r.optData())
                    }
                }
            }
        } catch (e: Exception) {
            // 失败在 finally 中处理
        } finally {
            // 初始化失败?
            if (!mInit) setupFail()
        }
    }

    private fun setupConfig(data: CombineConfigDto) {
        mInit = true
        AppConfig.setupConfig(data.appConfig)
        AdConfig.setupConfig(data.adConfig)
    }

    private fun setupFail() {
        // 30秒后重试
        ScheduleTask.schedule("CombineConfig_retry_${++mRetry}", 30L, TimeUnit.SECONDS, Runnable {
            loadCombineConfig()
        })
    }
}
