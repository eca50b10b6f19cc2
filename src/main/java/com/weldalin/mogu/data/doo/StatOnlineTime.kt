/*
 * Reports online time every five minutes while started: the named schedule first runs after 300
 * seconds and then repeats, and each run sends a duration of 300; stop cancels it by the same
 * name.
 */
package com.weldalin.mogu.data.doo

import com.weldalin.mogu.mvp.model.task.ScheduleTask

import java.util.concurrent.TimeUnit

import kotlin.collections.mapOf

/**
 * 在线时长
 */
object StatOnlineTime {
    private const val TASK_NAME = "StatOnlineTime"
    // 300秒上报一次
    private const val INTERVAL = 5 * 60L

    /**
     * 开始
     */
    fun start() {
        ScheduleTask.scheduleWithFixedDelay(TASK_NAME, INTERVAL, INTERVAL, TimeUnit.SECONDS) {
            val map = mapOf("duration" to INTERVAL)
            AppTask.reportSilence("online_time", map)
        }
    }

    /**
     * 结束
     */
    fun stop() {
        ScheduleTask.cancel(TASK_NAME, false)
    }
}
