/*
 * Keeps the unread system-notice count, stores it in AppCache and publishes it through dataLive.
 * listen checks the server at once and then polls every five minutes, while local calls increment
 * or clear the count. reset stops polling and removes the stored value. Every change posts the
 * same shared MessageCountDto to dataLive.
 */
package com.weldalin.mogu.data.doo

import androidx.lifecycle.MutableLiveData
import com.elvishew.xlog.XLog
import com.weldalin.mogu.data.dto.MessageCountDto
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.task.ScheduleTask
import java.util.concurrent.TimeUnit

/**
 * 通知计数器
 */
object NoticeCounter {
    private const val SCHEDULE_NOTICE_COUNTER = "NoticeCounter"
    private const val INTERVAL = 5L

    /**
     * 系统通知
     */
    private const val SYSTEM_NOTICE = "CountSystemNotice"

    /**
     * Starts from the cached count, so the number survives a restart before the first poll.
     */
    val data by lazy {
        MessageCountDto().apply {
            systemNotice = AppCache.getInt(SYSTEM_NOTICE)
        }
    }

    val dataLive by lazy { MutableLiveData<MessageCountDto>() }

    fun listen() {
        // The first refresh runs on the caller's thread without a catch and always notifies
        // observers; later polls notify only when the count changes.
        refresh(true)
        ScheduleTask.scheduleWithFixedDelay(SCHEDULE_NOTICE_COUNTER, INTERVAL, INTERVAL, TimeUnit.MINUTES, Runnable {
            try {
                refresh(false)
            }catch (e: Exception){
                XLog.tag("NoticeCounter").e("refresh", e)
            }
        })
    }

    private fun refresh(isFirstRefresh: Boolean) {
        // 无登录信息?
        if (Master.self().tokenInvalid()) return

        val counts = Api.app().getMessageCount()
        var isUpdate = false
        if (data.systemNotice != counts.systemNotice) {
            isUpdate = true
            setSystemNotice(counts.systemNotice)
        }
        if (isFirstRefresh || isUpdate) {
            notifyUpdate()
        }
    }

    fun receiveSystemNotice() {
        setSystemNotice(data.systemNotice + 1)
        notifyUpdate()
    }

    fun cleanSystemNotice() {
        // Nothing is posted when the count is already zero.
        if (data.systemNotice > 0) {
            setSystemNotice(0)
            notifyUpdate()
        }
    }

    fun reset() {
        ScheduleTask.cancel(SCHEDULE_NOTICE_COUNTER, false)
        data.systemNotice = 0
        AppCache.remove(SYSTEM_NOTICE)
        notifyUpdate()
    }

    private fun setSystemNotice(systemNotice: Int) {
        data.systemNotice = systemNotice
        AppCache.putInt(SYSTEM_NOTICE, systemNotice)
    }

    private fun notifyUpdate() {
        dataLive.postValue(data)
    }
}
