/*
 * Tracks the user's typing in a write view and reports it. While the listener is enabled, it
 * counts words added and deleted by the user's own edits. typeDone turns the counts since the
 * session's first edit into a record in a shared MMKV store, keyed by the start timestamp, and
 * then starts ReportTask. The task sums the records per day, uploads them, deletes what it sent,
 * and stops once the store is empty. Every openStore needs a matching closeStore.
 */
package com.weldalin.mogu.data.doo

import com.elvishew.xlog.XLog
import com.sellarel.fdroid.utils.L
import com.sellarel.writer.edit.OnTextChangeListener
import com.sellarel.writer.edit.TextChange
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.model.task.ScheduleTask
import com.weldalin.mogu.tool.util.ApiTools
import com.weldalin.mogu.tool.util.WriteUtil
import com.weldalin.mogu.tool.view.write.WriteContent
import com.tencent.mmkv.MMKV
import org.joda.time.DateTime
import java.util.concurrent.TimeUnit
import kotlin.math.ceil

internal class WriteTyping(private val writeContent: WriteContent) {

    companion object {
        private var openCount = 0
        private var store: MMKV? = null

        @Synchronized
        fun openStore(): MMKV {
            val mm = store ?: MMKV.mmkvWithID("WriteTyping")
            openCount++
            store = mm
            return mm
        }

        @Synchronized
        fun closeStore() {
            openCount--
            if (openCount == 0) {
                store?.close()
                store = null
            }
        }
    }

    private val mStore = openStore()

    /**
     * Start of the current typing session, or 0 when there is none. It is set by the first counted
     * edit and cleared by typeDone.
     */
    private var typeStart = 0L
    private var mAdditionLength: Int = 0
    private var mDeletionLength: Int = 0
    /**
     * Speed tracking is separate from the session counts. It starts at the first counted addition
     * and is cleared only by resetWriteSpeed.
     */
    private var mFirstWriteTimestamp: Long? = null
    private var mWriteWords: Int = 0

    private inner class TextChangeListener : OnTextChangeListener {
        /**
         * Cut, paste, undo, redo and system input count for nothing and do not start a session.
         */
        override fun onTextChange(addition: String?, deletion: String?, flag: Int) {
            val addWords: Int?
            if (TextChange.hasFlag(flag, TextChange.CONTEXT_MENU_WITH_CUT)) {
                L.d("WriteTyping", "onTextChange -> 忽略剪切内容")
                addWords = null
            }
            else if (TextChange.hasFlag(flag, TextChange.CONTEXT_MENU_WITH_PASTE)) {
                L.d("WriteTyping", "onTextChange -> 忽略粘贴内容")
                addWords = null
            }
            else if (TextChange.hasFlag(flag, TextChange.OPERATION_WITH_UNDO) || TextChange.hasFlag(flag, TextChange.OPERATION_WITH_REDO)) {
                L.d("WriteTyping", "onTextChange -> 忽略撤销或重做")
                addWords = null
            }
            else if (TextChange.hasFlag(flag, TextChange.CHANGE_TEXT_BY_SYSTEM)) {
                L.d("WriteTyping", "onTextChange -> 忽略来自系统输入的内容")
                addWords = null
            }
            else {
                if (typeStart == 0L) {
                    typeStart = System.currentTimeMillis()
                }
                // An addition flagged with ADDITION_WRAP_UNDERLINE still starts the session but
                // adds no words.
                addWords = if (addition == null || TextChange.hasFlag(flag, TextChange.ADDITION_WRAP_UNDERLINE)) {
                    null
                }
                else {
                    WriteUtil.wordsCount(addition)
                }
                if (deletion != null) {
                    val deleteWords = WriteUtil.wordsCount(deletion)
                    // 单次删除超过500字不计入
                    if (deleteWords <= 500) {
                        mDeletionLength += deleteWords
                    }
                }
            }
            if (addWords != null) {
                mAdditionLength += addWords
                if (mFirstWriteTimestamp == null) {
                    mFirstWriteTimestamp = System.currentTimeMillis()
                }
                mWriteWords += addWords
            }
        }
    }

    private val listener = TextChangeListener()

    fun enable() {
        writeContent.setOnTextChangeListener(listener);
    }

    fun disable() {
        writeContent.setOnTextChangeListener(null)
    }

    fun getWriteSpeed(): String {
        // Minutes are floored at one so early readings are not inflated. For example, 30 words in
        // 20 seconds gives 30, and 130 words in 2.5 minutes gives ceil(52.0) = 52.
        val firstWriteTimestamp = mFirstWriteTimestamp ?: return "未开始"
        var minutes = (System.currentTimeMillis() - firstWriteTimestamp) / 60000f
        if (minutes < 1) {
            minutes = 1f
        }
        val writeSpeed = ceil(mWriteWords.toDouble() / minutes)
        return "${writeSpeed.toInt()}字/分"
    }

    fun resetWriteSpeed() {
        mFirstWriteTimestamp = null
        mWriteWords = 0
    }

    fun typeDone() {
        // Copied before the field is reset, so the record is still keyed by the session's start.
        val typeStart = this.typeStart
        if (typeStart == 0L) {
            // 没有录入操作
            return
        }
        val duration = ((System.currentTimeMillis() - this.typeStart) / 1000).toInt()
        // Net words, which can be negative. For example, 120 added and 20 deleted over 95,400 ms
        // stores "95:100".
        val wordCount = mAdditionLength - mDeletionLength
        this.typeStart = 0L
        mAdditionLength = 0
        mDeletionLength = 0
        // 保存录入信息
        mStore.putString(typeStart.toString(), "$duration:$wordCount")
        L.d("WriteTyping", "typeDone -> timestamp:$typeStart duration:$duration wordCount:$wordCount")

        ReportTask.startTask()
    }

    fun destroy() {
        closeStore()
    }

    private class ReportTask : Runnable {
        companion object {
            private const val SCHEDULE_WRITE_REPORT = "write_report"
            private const val SCHEDULE_PERIOD = 15L

            /**
             * Runs at once and then every 15 seconds after each run ends, under the name that
             * stopTask cancels.
             */
            fun startTask() {
                ScheduleTask.scheduleWithFixedDelay(
                    SCHEDULE_WRITE_REPORT,
                    0,
                    SCHEDULE_PERIOD,
                    TimeUnit.SECONDS,
                    ReportTask()
                )
            }

            fun stopTask() {
                ScheduleTask.cancel(SCHEDULE_WRITE_REPORT, false)
            }
        }

        /**
         * When ApiTools.check() fails, the method returns before the try block, so the task stays
         * scheduled and tries again next period.
         */
        override fun run() {
            L.d("WriteTyping", "执行码字上报任务")
            if (!ApiTools.check()) {
                return
            }
            // Takes its own store reference so that a WriteTyping being destroyed cannot close the
            // store mid-upload. The finally block releases it.
            val mm: MMKV = openStore()
            try {
                // 录入开始时间戳 -> 码字信息(录入时长:录入字数)
                val timestamps = mm.allKeys()
                if (timestamps != null) {
                    // 按天分类记录信息
                    val writeTypedList = HashMap<Long, WriteTypedReportDto>(timestamps.size)
                    L.d("WriteTyping", "总计" + timestamps.size + "条记录")
                    // 统计每天数据
                    for (timestamp in timestamps) {
                        // Uses midnight of the record's day in the default time zone. For example,
                        // records "600:300" and "120:50" from the same day sum to time 720 and
                        // wordCount 350.
                        val t = DateTime(timestamp.toLong()).withMillisOfDay(0).millis
                        var info = writeTypedList[t]
                        if (info == null) {
                            info = WriteTypedReportDto(t)
                            writeTypedList[t] = info
                        }
                        val value = mm.getString(timestamp, null)!!
                        val index = value.indexOf(":")
                        info.time += value.substring(0, index).toInt()
                        info.wordCount += value.substring(index + 1).toInt()
                    }
                    L.d("WriteTyping", "上传" + writeTypedList.size + "天的码字记录")
                    Api.write().reportWriteTyped(writeTypedList.values)
                    // Only the keys read at the start are removed, so records written during the
                    // upload stay for the next run. If any step throws, nothing is removed.
                    mm.removeValuesForKeys(timestamps)
                }
            } catch (e: Exception) {
                XLog.e("WriteTyping#ReportTask", e)
            } finally {
                // Runs even after an exception, so a failed upload keeps the task going while
                // records remain.
                if (mm.count() == 0L) {
                    // 无记录停止任务
                    L.d("WriteTyping", "没有码字记录，停止上报任务")
                    stopTask()
                }
                closeStore()
            }
        }
    }
}
