/*
 * Runs tagged tasks on one shared scheduled thread pool, with at most one live task per tag.
 * mTaskMap maps each tag to its Future and is guarded by synchronizing on the map itself. The
 * schedule methods insert only when the tag is absent, so a duplicate tag is ignored until the
 * earlier entry is removed. One-shot tasks remove their own entry after running. Periodic tasks
 * stay until cancel is called or a run throws, in which case CatchThrowable cancels the task and
 * logs the error.
 */
package com.weldalin.mogu.mvp.model.task

import com.elvishew.xlog.XLog
import com.sellarel.fdroid.utils.L
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object ScheduleTask {
    internal val mTaskMap = HashMap<String, Future<*>>()
    private val mExecutor: ScheduledExecutorService

    init {
        // Pool size is clamped to 2..5, e.g. 8 cores gives min(7,5)=5 threads and 2 cores gives
        // max(2,1)=2.
        val coreSize = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 5))
        val threadFactory = object : ThreadFactory {
            private val mCount = AtomicInteger(1)
            override fun newThread(r: Runnable): Thread {
                return Thread(r, "ScheduleTask #" + mCount.getAndIncrement())
            }
        }
        mExecutor = ScheduledThreadPoolExecutor(coreSize, threadFactory)
    }

    fun isExistTask(tag: String): Boolean {
        return synchronized(mTaskMap) { mTaskMap.containsKey(tag) }
    }

    fun schedule(tag: String, command: Runnable) {
        schedule(tag, 0, TimeUnit.MILLISECONDS, command)
    }

    fun schedule(tag: String, delay: Long, unit: TimeUnit, command: Runnable) {
        synchronized(mTaskMap) {
            if (!mTaskMap.containsKey(tag)) {
                // The wrapper drops the tag after the command finishes, so the same tag can be
                // scheduled again later.
                val future: Future<*> = mExecutor.schedule(object : CatchThrowable(tag, command) {
                    override fun run() {
                        super.run()
                        synchronized(mTaskMap) { mTaskMap.remove(tag) }
                    }
                }, delay, unit)
                // Inserted under the same lock as the check. A zero-delay run that finishes early
                // blocks on the lock in its own remove, so its removal cannot come before this
                // insertion.
                mTaskMap[tag] = future
            }
        }
    }

    fun scheduleAtFixedRate(tag: String, initialDelay: Long, period: Long, unit: TimeUnit, command: Runnable) {
        synchronized(mTaskMap) {
            if (!mTaskMap.containsKey(tag)) {
                val future: Future<*> = mExecutor.scheduleAtFixedRate(CatchThrowable(tag, command), initialDelay, period, unit)
                mTaskMap[tag] = future
            }
        }
    }

    fun scheduleWithFixedDelay(tag: String, initialDelay: Long, delay: Long, unit: TimeUnit, command: Runnable) {
        synchronized(mTaskMap) {
            if (!mTaskMap.containsKey(tag)) {
                val future: Future<*> = mExecutor.scheduleWithFixedDelay(CatchThrowable(tag, command), initialDelay, delay, unit)
                mTaskMap[tag] = future
            }
        }
    }

    fun cancel(tag: String, mayInterruptIfRunning: Boolean) {
        L.d("dev_user", "取消任务调度 tag:$tag")
        // Removed under the lock but cancelled outside it. An unknown tag does nothing.
        val future = synchronized(mTaskMap) { mTaskMap.remove(tag) }
        if (future != null) {
            future.cancel(mayInterruptIfRunning)
        }
    }

    internal open class CatchThrowable(val tag: String, val command: Runnable) : Runnable {
        override fun run() {
            try {
                command.run()
            } catch (t: Throwable) {
                // Passes false because the thread being cancelled is this one, still inside run.
                cancel(tag, false)
                XLog.e("调度任务($tag)", t)
            }
        }
    }
}
