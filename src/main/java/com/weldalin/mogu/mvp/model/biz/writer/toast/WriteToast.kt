/*
 * Shows floating warning banners over an activity while writing sync cannot protect local data:
 * one when this device may not sync, and one when uploads are pending with no network. On creation
 * it picks a mode from Master.canWriteSync. It either watches sync status and network changes
 * through a SyncStatusListener, or subscribes to profile-change events to toggle the device
 * banner. Every created instance is tracked weakly in a shared list, so suppressing the upload
 * banner for the day can tear all of them down at once. The activity's ON_DESTROY event runs
 * destroy, which unregisters the watchers and removes both banners.
 */
package com.weldalin.mogu.mvp.model.biz.writer.toast

import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.blankj.utilcode.util.NetworkUtils
import com.sellarel.fdroid.utils.RxBus
import com.weldalin.docsync.client.RootWatcher
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.event.EventSelfProfileChange
import com.weldalin.mogu.mvp.model.biz.web.WebPage
import com.weldalin.mogu.mvp.model.biz.writer.WriterSync
import com.weldalin.mogu.mvp.model.cache.UserCache
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.AppManager
import com.weldalin.mogu.mvp.view.action.NetworkStatusChangeAction
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
import com.weldalin.mogu.tool.util.DateTimeUtil
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.view.WriteToastView
import io.reactivex.android.schedulers.AndroidSchedulers
import java.lang.ref.WeakReference
import org.joda.time.DateTime

class WriteToast(val activity: BaseActivity<*, *, *>, private val lp: ViewGroup.MarginLayoutParams) :
    LifecycleObserver {
    companion object {
        /**
         * Weak references keep this list from holding activities alive; preventUploadToastToday
         * walks it to close every open instance.
         */
        private val mWriteToastRefs = ArrayList<WeakReference<WriteToast>>()
    }

    private var mMasterToastView: WriteToastView? = null
    private var mUploadToastView: WriteToastView? = null
    private var mSyncStatusListener: SyncStatusListener? = null
    private var mRootWatcher: RootWatcher? = null
    private var mBindEvent: RxBus.BindEvent<EventSelfProfileChange>? = null

    /**
     * The mode is chosen once here, so an instance created without sync rights never starts
     * watching upload status, even after a profile event clears the device banner.
     */
    init {
        mWriteToastRefs.add(WeakReference(this))
        if (Master.canWriteSync) {
            mSyncStatusListener = SyncStatusListener()
            mRootWatcher = WriterSync.statusManger().createRootWatcher()
                .init(mSyncStatusListener)
                .refresh()
            AppManager.networkStatusMonitor.registerNetworkStatusMonitor(mSyncStatusListener!!)
        } else {
            // 监听会员状态变化
            mBindEvent = object : RxBus.BindEvent<EventSelfProfileChange>(
                    EventSelfProfileChange::class.java, AndroidSchedulers.mainThread()
            ) {
                override fun accept(t: EventSelfProfileChange) {
                    // Hides the banner once a profile change grants sync rights, and shows it
                    // again if they are lost.
                    updateMasterToast(!Master.canWriteSync)
                }
            }.subscribe()
            updateMasterToast(true)
        }
        activity.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        activity.lifecycle.removeObserver(this)
        // Removes only this instance's entry; entries for other instances, including cleared ones,
        // stay in the list.
        var i = mWriteToastRefs.iterator()
        while (i.hasNext()) {
            val it = i.next()
            if (it.get() == this) {
                i.remove()
            }
        }
        mSyncStatusListener?.apply {
            AppManager.networkStatusMonitor.unregisterNetworkStatusMonitor(this)
        }
        mRootWatcher?.destroy()
        mBindEvent?.dispose()
        // Both removals are posted to the view, so the banner fields become null only after the
        // posted work runs.
        removeUpdateView()
        removeToastView()
    }

    private fun removeUpdateView() {
        mUploadToastView?.let { uploadToastView ->
            uploadToastView.post {
                val parent = uploadToastView.parent
                (parent as ViewGroup).removeView(uploadToastView)
                mUploadToastView = null
            }
        }
    }

    private fun updateUploadToast(showToast: Boolean) {
        if (showToast) {
            // Suppression is checked each time the banner would appear, so a dismissal recorded
            // today also keeps new instances from showing it.
            if (isPreventUploadToast()) {
                // 如果是阻止状态，不显示
                return
            }
            if (mUploadToastView == null) {
                // The same lp object is shared with the device banner, so both banners get a 158
                // by 44 dp size and a 90 dp top margin.
                lp.width = SizeKit.dp2px(158f)
                lp.height = SizeKit.dp2px(44f)
                lp.topMargin = SizeKit.dp2px(90f)
                val view = object : WriteToastView(activity) {
                    override fun id() = R.id.uploadToast
                    override fun color() = R.color._noNetworkBg
                    override fun text() = "网络异常，数据未上传，\n请勿卸载/删除数据"
                    override fun onClickText(toastView: WriteToastView) {
                        ConfirmDialog.newInstance(
                            "数据未上传", "网络连接失败，数据未上传，删除数据或\n卸载App，内容将无法找回！",
                            "今日不再提醒", "知道了"
                        ).setCallback(object : ConfirmDialog.Callback {
                            override fun onConfirm(method: String?, yesBtn: Boolean) {
                                // The yes button minimizes the banner; the other button records
                                // today's suppression, which destroys every tracked instance.
                                if (yesBtn) {
                                    toastView.toggleMinimize()
                                } else {
                                    preventUploadToastToday()
                                }
                            }
                        }).show(activity.supportFragmentManager)
                    }
                }
                // The view is added in a post to the activity, and the field is set only inside
                // that post.
                activity.post {
                    activity.addContentView(view, lp)
                    mUploadToastView = view
                }
            }
        } else {
            removeUpdateView()
        }
    }

    private fun updateMasterToast(showToast: Boolean) {
        if (showToast) {
            if (mMasterToastView == null) {
                lp.width = SizeKit.dp2px(158f)
                lp.height = SizeKit.dp2px(44f)
                lp.topMargin = SizeKit.dp2px(90f)
                val view = object : WriteToastView(activity) {
                    override fun id() = R.id.masterToast
                    override fun color() = R.color._noMasterDeviceBg
                    override fun text() = "非主设备不支持云同步，\n请勿卸载/删除数据"
                    override fun onClickText(toastView: WriteToastView) {
                        ConfirmDialog.newInstance(
                            "仅主设备可云同步", "当前设备非主设备，暂不支持云端同步，\n开通会员即享全设备云同步",
                            "知道了", "充值会员"
                        ).setCallback(object : ConfirmDialog.Callback {
                            override fun onConfirm(method: String?, yesBtn: Boolean) {
                                // Here the yes button opens the membership page and the other
                                // button minimizes the banner.
                                if (yesBtn) {
                                    WebPage.startMember(activity)
                                } else {
                                    toastView.toggleMinimize()
                                }
                            }
                        }).show(activity.supportFragmentManager)
                    }
                }
                activity.post {
                    activity.addContentView(view, lp)
                    mMasterToastView = view
                }
            }
        } else {
            removeToastView()
        }
    }

    private fun removeToastView() {
        mMasterToastView?.apply {
            post {
                if (isAttachedToWindow) {
                    (parent as ViewGroup?)?.removeView(this)
                }
                mMasterToastView = null
            }
        }
    }

    private inner class SyncStatusListener : RootWatcher.RootWatchListener, NetworkStatusChangeAction {
        /**
         * Both flags start null, so neither state counts until its first callback reports it.
         */
        private var mSynced: Boolean? = null // 是否已同步成功
        private var mNetworked: Boolean? = null // 是否进行网络连接

        override fun onWatchLively(rootWatcher: RootWatcher, running: Boolean) {
            val needUpload = rootWatcher.isNeedUpload
            // Callbacks that arrive while sync is running are ignored, so the banner reflects only
            // settled states.
            if (running) { // 正在进行的事件属于瞬时状态，忽略
                return
            }
            val synced = !needUpload
            // Only a change of state reaches the banner, so repeated identical callbacks add or
            // remove nothing.
            if (mSynced != synced) {
                mSynced = synced
                updateUploadToast()
            }
        }

        override fun onNetworkStatusChanged(networkType: NetworkUtils.NetworkType) {
            val networked = networkType != NetworkUtils.NetworkType.NETWORK_NO
            if (mNetworked != networked) {
                mNetworked = networked
                updateUploadToast()
            }
        }

        private fun updateUploadToast() {
            // 只有显式断网 AND 明确未同步时，才考虑更新
            val show = mSynced == false && mNetworked == false
            updateUploadToast(show)
        }
    }

    internal fun preventUploadToastToday() {
        // 记录时间
        val today = DateTimeUtil.string(DateTime.now(), "yyyy-MM-dd")
        UserCache.putString("PreventUploadToast", today)
        // Iterates over a copy because destroy removes entries from the shared list during the
        // loop.
        mWriteToastRefs.toList().forEach {
            it.get()?.destroy()
        }
    }

    private fun isPreventUploadToast(): Boolean {
        val time = UserCache.getString("PreventUploadToast")
        if (time.isEmpty()) {
            return false
        }
        // 过了一天后，删除缓存
        val today = DateTimeUtil.string(DateTime.now(), "yyyy-MM-dd")
        // Suppression lasts only for the day matching the stored date string; a date from any
        // other day is cleared, and the banner may show again.
        if (today == time) {
            return true
        }
        UserCache.remove("PreventUploadToast")
        return false
    }
}
