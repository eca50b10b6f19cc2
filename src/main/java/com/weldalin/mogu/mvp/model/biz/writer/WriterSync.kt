/*
 * Keeps one process-wide DocSyncClient and drives periodic document sync for the logged-in user.
 * The client is built lazily on first access, and that same step fills the lateinit fields with
 * the listener, operate adapter and data center. Those fields must not be read before syncClient
 * has been touched. Login state, passed through startup or onUserStatus, starts or stops a
 * fixed-delay task that runs scheduleSync. scheduleSync picks a full checkout or an upload-only
 * sync from elapsed time, and on failure it reschedules itself with a backoff delay. Client events
 * fan out through SyncListener on a single thread to a copy-on-write list of subscribers.
 */
package com.weldalin.mogu.mvp.model.biz.writer

import com.elvishew.xlog.XLog
import com.weldalin.docsync.JsonDocSyncClientAdapter
import com.weldalin.docsync.client.DocSyncClient
import com.weldalin.docsync.client.DocumentManager
import com.weldalin.docsync.client.DocumentStatus
import com.weldalin.docsync.client.DocumentStatusManager
import com.weldalin.docsync.client.data.DocumentDataCenter
import com.weldalin.docsync.client.listen.DocumentListener
import com.weldalin.mogu.data.doo.AppConfig
import com.weldalin.mogu.exception.AppException
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.AppManager
import com.weldalin.mogu.mvp.model.kit.GsonKit
import com.weldalin.mogu.mvp.model.task.ScheduleTask
import com.weldalin.mogu.tool.util.ApiTools
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object WriterSync {

    /**
     * Assigned only inside the syncClient initializer, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mSyncListener: SyncListener
    internal lateinit var mDataCenter: DocumentDataCenter
    internal lateinit var mOperate: SyncOperate
    @Volatile
    internal var mDocListener = ArrayList<SimpleDocumentListener>(1)

    /**
     * Chooses between the weaken and normal checkout/upload intervals from AppConfig in
     * scheduleSync.
     */
    private var mUseSyncRateWeaken = false // 使用弱网同步频率
    /**
     * A value of 0 forces the next scheduleSync tick to do a full checkout. It is reset on login,
     * on failure and in wantSync.
     */
    private var mLastCheckoutTime = 0L //最后一次检出时间
    private var mLastUploadTime = 0L   // 最后一次变更上传时间

    private const val SCHEDULE_WRITE_SYNC = "WriteSync"
    /**
     * Seconds from the end of one scheduleSync run to the start of the next, because the task uses
     * a fixed delay.
     */
    private const val SCHEDULE_PERIOD: Long = 1
    /**
     * Counts consecutive failures that are not device network errors. It picks the backoff step in
     * scheduleSync, and the next clean run clears it.
     */
    private var mSyncRetryCount = 0



    /*******************************************************************************
     *                                     同步器                                   *
     *******************************************************************************/

    internal val syncClient by lazy {
        // Runs once, on whichever thread first reads syncClient, docSync, manager() or
        // statusManger().
        DocSyncClient().apply {
            SyncConfig.register(this)

            // 配置
            val config = AppConfig.config
            setTransferSize(config.syncTransferSize)

            // 同步监听
            mSyncListener = SyncListener()
            setDocumentListener(mSyncListener)

            // 同步日志
            documentLogger.registerLogPrinter { level, context, info ->
                XLog.tag("WriterSync").e("level:$level info:$info")
            }

            // 数据流操作
            mOperate = SyncOperate()
            adapter = JsonDocSyncClientAdapter(GsonKit.gson, mOperate)

            // 数据仓库
            mDataCenter = DocumentDataCenter(
                    SyncDocumentBasicDataCenter(),
                    SyncDocumentEntityDataCenter()
            )
            setDocumentRepository(mDataCenter.agentDocumentRepository)
        }
    }

    /**
     * The config callback updates the transfer size on the already-built client, so remote values
     * replace the initial ones.
     */
    fun startup() {
        // 策略开启同步
        onUserStatus(Master.isLogin())
        // 远程更新配置
        AppConfig.fetchConfig { syncClient.setTransferSize(it.syncTransferSize) }
    }

    fun onUserStatus(isLogin: Boolean) {
        // Zeroing the timers makes the first tick after login check out at once instead of waiting
        // out intervals left from an earlier session.
        if (isLogin) {
            // 恢复
            mLastCheckoutTime = 0
            mLastUploadTime = 0
            mSyncRetryCount = 0

            // 注册登陆用户
            syncClient.setUser(Master.self().userId, Master.self().deviceId)
            startSyncSchedule()
        } else {
            // 注销
            shutdownSync()
        }
    }

    val docSync: DocSyncClient
        get() = syncClient

    /**
     * Waits for a shut-down client before handing out the document manager, so the caller may
     * block for about 3 s or get an AppException.
     */
    @Throws(InterruptedException::class)
    fun manager(): DocumentManager {
        keepSyncStartup()
        return syncClient.documentManager
    }

    fun statusManger(): DocumentStatusManager {
        return syncClient.documentStatusManager
    }

    /**
     * Polls isShutdown every 100 ms for at most 30 rounds, so about 3 s. It returns at once if the
     * client is running. It does not restart the client itself; scheduleSync calls startup(false)
     * for that.
     */
    @Throws(InterruptedException::class)
    fun keepSyncStartup(): WriterSync {
        if (syncClient.isShutdown) {
            // 使异步最多阻塞 3s
            var i = 0
            while (++i <= 30) {
                Thread.sleep(100)
                if (!syncClient.isShutdown) {
                    break
                }
            }
            if (syncClient.isShutdown) {
                throw AppException("同步服务已停止，请重新打开应用")
            }
        }
        return this
    }

    fun turnSyncRateNormal() {
        mUseSyncRateWeaken = false
    }

    fun turnSyncRateWeaken() {
        mUseSyncRateWeaken = true
    }

    private fun shutdownSync() {
        stopSyncSchedule()
        syncClient.shutdown()
    }

    /**
     * Cancels any existing WriteSync task first, so only one schedule runs. delay is the wait in
     * seconds before the first run. Does nothing while logged out.
     */
    private fun startSyncSchedule(delay: Long = 0) {
        if (Master.self().isUnLogin) {
            return
        }
        if (ScheduleTask.isExistTask(SCHEDULE_WRITE_SYNC)) {
            stopSyncSchedule()
        }
        ScheduleTask.scheduleWithFixedDelay(SCHEDULE_WRITE_SYNC, delay, SCHEDULE_PERIOD, TimeUnit.SECONDS) { scheduleSync() }
    }

    private fun stopSyncSchedule() {
        ScheduleTask.cancel(SCHEDULE_WRITE_SYNC, false)
    }

    /**
     * The order matters. It restarts a stopped client, then skips the tick on disconnect, invalid
     * token or missing sync right. Skipped ticks still report success and finish. Only after that
     * does it check out or upload.
     */
    internal fun scheduleSync() {
        try {
            // 检测是否手动停止了同步
            if (syncClient.isShutdown) {
                syncClient.startup(false)
            }

            // 网络异常
            if (AppManager.networkStatusMonitor.isDisconnected()) {
                scheduleSyncInterrupt()
                return
            }

            // 账号退出
            if (Master.self().tokenInvalid()) {
                shutdownSync()
                scheduleSyncInterrupt()
                return
            }

            // 无权同步 无效 下载进度等
            if (!Master.canWriteSync) {
                scheduleSyncInterrupt()
                return
            }

            // 检出
            val checkoutRate = if (mUseSyncRateWeaken) AppConfig.config.syncCheckoutWeaken else AppConfig.config.syncCheckoutNormal
            // Example: if checkoutRate is 30, a checkout runs once 30000 ms have passed since the
            // last one. A checkout also resets the upload timer, so no separate upload follows
            // right after it.
            if (System.currentTimeMillis() - mLastCheckoutTime >= checkoutRate * 1000) {
                manager().sync()
                mLastCheckoutTime = System.currentTimeMillis()
                mLastUploadTime = mLastCheckoutTime
            } else {
                // 上传
                val uploadRate = if (mUseSyncRateWeaken) AppConfig.config.syncUploadWeaken else AppConfig.config.syncUploadNormal
                if (System.currentTimeMillis() - mLastUploadTime >= uploadRate * 1000) {
                    manager().syncWithUpload()
                    mLastUploadTime = System.currentTimeMillis()
                }
            }

            // 同步失败 下次下载时间
            if (syncClient.isSyncLimit || syncClient.lastSyncException != null) {
                var delay = 10L
                if (syncClient.isSyncLimit) {
                    delay = 60
                } else {
                    // 网络异常时不调整同步频率
                    if (!ApiTools.isDeviceNetworkException(syncClient.lastSyncException)) {
                        when (++mSyncRetryCount) {
                            1 -> delay = 10
                            2 -> delay = 60
                            3 -> delay = 120
                            4 -> delay = 300
                            else -> delay = 600
                        }
                    }
                }
                // 失败下次检出作为检出
                mLastCheckoutTime = 0
                // With the checkout time zeroed, the delayed retry does a full checkout. Replacing
                // the 1 s task is what actually spaces the retries apart.
                startSyncSchedule(delay)
            } else {
                if (mSyncRetryCount > 0) {
                    mSyncRetryCount = 0
                }
            }
        } catch (throwable: Throwable) {
            // Errors are only logged, so the tick returns normally.
            XLog.tag("WriterSync").e(throwable)
        }
    }

    /**
     * Subscribers see a finished cycle even when the tick did no sync.
     */
    private fun scheduleSyncInterrupt() {
        mSyncListener.onSyncSuccess()
        mSyncListener.onSyncFinish()
    }

    // 希望同步
    fun wantSync() {
        // 使主动触发时的第一次检出延时更少
        mLastCheckoutTime = 0
        // 同步重试中立即发起
        if (mSyncRetryCount > 0) {
            // During backoff this reschedules with no delay, which skips the pending 10–600 s
            // wait. Without a retry in progress, the next 1 s tick sees the zeroed checkout time
            // and checks out.
            sync()
        }
    }

    // 同步
    private fun sync() {
        startSyncSchedule()
    }

    /**
     * A listener that is already present is not added again.
     */
    @Synchronized
    fun addSyncListener(listener: SimpleDocumentListener) {
        if (!mDocListener.contains(listener)) {
            val list = ArrayList(mDocListener)
            list.add(listener)
            mDocListener = list
        }
    }

    /**
     * Removing a listener that is not present still publishes an equal copy of the list.
     */
    @Synchronized
    fun delSyncListener(listener: DocumentListener) {
        val list = ArrayList(mDocListener)
        list.remove(listener)
        mDocListener = list
    }

    /**
     * The lookup runs on mExecutor's pool. The callback runs on that worker thread and is skipped
     * when the status is null.
     */
    fun fetchDocumentStatus(documentId: Long, result: (DocumentStatus) -> Unit) {
        mExecutor.submit {
            val status = statusManger().getDocumentStatus(documentId)
            status?.let { result(it) }
        }
    }

    /**
     * Gives empty defaults for every callback except onSyncSuccess and onSyncFinish, which
     * implementers must still provide.
     */
    interface SimpleDocumentListener : DocumentListener {
        override fun onSyncStart() {}
        override fun onCheckoutStart() {}
        override fun onCheckoutStop() {}
        override fun onDownloadStart() {}
        override fun onDownloadStop() {}
        override fun onUploadStart() {}
        override fun onUploadStop() {}
        override fun onLazyDownloadStart() {}
        override fun onLazyDownloadStop() {}
        override fun onSyncFail(throwable: Throwable?) {}
    }

    class SyncListener : DocumentListener {

        /**
         * A single thread delivers events to subscribers in the order they were submitted, off the
         * calling thread.
         */
        private val mSingle = Executors.newSingleThreadExecutor()

        override fun onSyncStart() {
            mSingle.execute { mDocListener.forEach { it.onSyncStart() } }
        }

        override fun onCheckoutStart() {
            mSingle.execute { mDocListener.forEach { it.onCheckoutStart() } }
        }

        override fun onCheckoutStop() {
            mSingle.execute { mDocListener.forEach { it.onCheckoutStop() } }
        }

        override fun onDownloadStart() {
            mSingle.execute { mDocListener.forEach { it.onDownloadStart() } }
        }

        override fun onDownloadStop() {
            mSingle.execute { mDocListener.forEach { it.onDownloadStop() } }
        }

        override fun onUploadStart() {
            mSingle.execute { mDocListener.forEach { it.onUploadStart() } }
        }

        override fun onUploadStop() {
            mSingle.execute { mDocListener.forEach { it.onUploadStop() } }
        }

        override fun onLazyDownloadStart() {
            mSingle.execute { mDocListener.forEach { it.onLazyDownloadStart() } }
        }

        override fun onLazyDownloadStop() {
            mSingle.execute { mDocListener.forEach { it.onLazyDownloadStop() } }
        }

        override fun onSyncSuccess() {
            mSingle.execute { mDocListener.forEach { it.onSyncSuccess() } }
        }

        override fun onSyncFail(throwable: Throwable) {
            // The failure is logged on the calling thread before it is handed to subscribers.
            XLog.tag("WriterSync").e("同步失败", throwable)
            mSingle.execute { mDocListener.forEach { it.onSyncFail(throwable) } }
        }

        override fun onSyncFinish() {
            mSingle.execute { mDocListener.forEach { it.onSyncFinish() } }
        }
    }

    /**
     * Used only by fetchDocumentStatus. Its threads are not bounded here.
     */
    private val mExecutor = Executors.newCachedThreadPool()

}
