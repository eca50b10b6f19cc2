/*
 * Shows an upgrade screen for the new app version passed in the launching Intent, and downloads
 * and installs the APK through XUpdate when the user taps upgrade. onCreateActivity stores the
 * version info before initView fills the views from it. upgrade() configures XUpdate with the
 * nested OkHttp download service. It then either installs an APK already in the cache directory or
 * starts a download whose listener swaps the buttons for a progress bar. A forceStatus of 1 hides
 * the cancel view, keeps the screen open after the download and shows the upgrade button again on
 * failure.
 */
package com.weldalin.mogu.mvp.view.common

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.elvishew.xlog.XLog
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.dto.NewVersionDto
import com.weldalin.mogu.mvp.model.file.AppFileManager
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.FileCallBack
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.xuexiang.xupdate.UpdateManager
import com.xuexiang.xupdate.XUpdate
import com.xuexiang.xupdate._XUpdate
import com.xuexiang.xupdate.entity.UpdateEntity
import com.xuexiang.xupdate.proxy.IUpdateHttpService
import com.xuexiang.xupdate.service.OnFileDownloadListener
import com.xuexiang.xupdate.utils.UpdateUtils
import java.io.File
import kotlin.math.roundToInt
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Des: 应用升级页
 */
class UpgradeActivity : BaseActivity<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(), View.OnClickListener {
    
    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context. The DTO is stored under
         * the "newVersionDto" key, which onCreateActivity reads back.
         */
        fun start(context: Context, newVersionDto: NewVersionDto) {
            context.startActivity(Intent(context, UpgradeActivity::class.java)
                .putExtra("newVersionDto", newVersionDto)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
    
    private lateinit var mUpgradeInfo: NewVersionDto // 新版信息
    //----------------------------------------

    private lateinit var mVersion: TextView
    private lateinit var mContent: TextView
    
    private lateinit var mUpgrade: TextView
    
    private lateinit var mInfo: TextView
    private lateinit var mProgress: ProgressBar

    //----------------------------------------

    private lateinit var mCancelView: View
    
    /**
     * Set only when a download starts, and stays null when a cached APK is installed directly, so
     * onDestroy uses a safe call.
     */
    private var mUpdateManger: UpdateManager? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        startFromBottom()
        super.onCreate(savedInstanceState)
    }
    
    override fun onCreateActivity(savedInstanceState: Bundle?) {
        // If finishWhenNull returns true, the method returns before the layout is set. Otherwise
        // the value is asserted non-null and kept for initView and upgrade.
        val upgradeInfo = intent.getParcelableExtra<NewVersionDto>("newVersionDto")
        if (finishWhenNull(upgradeInfo)) {
            return
        }
        mUpgradeInfo = upgradeInfo!!

        setContentView(R.layout.activity_upgrade, 0)
    }
    
    override fun initView() {
        val circle = findViewById<View>(R.id.circle)
        circle.background = DrawableKit.bg(SizeKit.dp8, Color.parseColor("#FFB5B4"))
        circle.parent.run {
            // The cast holds for any ViewGroup parent, and lets the parent get its own
            // skin-coloured background.
            this as View
            background = DrawableKit.bg(SizeKit.dp16, Skins.getBackground1())
        }
        
        mVersion = findViewById(R.id.version)
        mContent = findViewById(R.id.content)
        
        mUpgrade = findViewById(R.id.upgrade)
        mUpgrade.setOnClickListener(this)
        
        mInfo = findViewById(R.id.info)
        
        mProgress = findViewById(R.id.progress)
        
        // For example, an appVersion of 2.1.0 is shown as v2.1.0.
        mVersion.text = "v${mUpgradeInfo.appVersion}"
        mContent.text = mUpgradeInfo.newFeature
        
        mCancelView = findViewById(R.id.cancel)
        // On a forced update the cancel view is hidden and never gets this listener. Since back
        // presses are also ignored, upgrading is the only way off the screen.
        if (mUpgradeInfo.forceStatus == 1) { // 强制更新
            Views.gone(mCancelView)
        } else {
            mCancelView.setOnClickListener(this)
        }
    }
    
    override fun onClick(v: View) {
        if (Views.isFastDoubleClick(v)) return
        
        // Only the upgrade and cancel views register this listener, so any other view here is the
        // cancel view and closes the screen.
        if (mUpgrade === v) upgrade()
        else finish()
    }
    
    private fun upgrade() {
        val httpManager = OKHttpUpdateHttpService()
        
        // The global XUpdate setup runs again on every upgrade tap, using the application context.
        XUpdate.get()
            .setIUpdateHttpService(httpManager)
            .supportSilentInstall(false) // 不支持静默安装
            .init(application)
        
        // 新版本
        val updateEntity = UpdateEntity()
        // The non-null assertion throws if the DTO has no version code.
        updateEntity.versionCode = mUpgradeInfo.versionCode!!
        updateEntity.versionName = mUpgradeInfo.appVersion
        updateEntity.downloadUrl = mUpgradeInfo.downloadUrl
        updateEntity.md5 = mUpgradeInfo.md5
        // The cache directory set here is also where isApkDownloaded and getApkFileByUpdateEntity
        // look for the file.
        updateEntity.setApkCacheDir(AppFileManager.appDir("apk").absolutePath)
        updateEntity.iUpdateHttpService = httpManager
        if (UpdateUtils.isApkDownloaded(updateEntity)) { // 已经下载过了
            _XUpdate.startInstallApk(this, UpdateUtils.getApkFileByUpdateEntity(updateEntity))
        } else {
            mUpdateManger = XUpdate.newBuild(this)
                .build()
            mUpdateManger!!.startDownload(updateEntity, object : OnFileDownloadListener {
                override fun onStart() {
                    Views.gone(mUpgrade, mCancelView)
                    Views.visible(mInfo, mProgress)
                }

                override fun onProgress(progress: Float, total: Long) {
                    // The float is scaled by 100 and rounded. For example, 0.374 becomes 37.4,
                    // which rounds to 37.
                    mProgress.progress = (progress * 100).roundToInt()
                }

                override fun onCompleted(file: File): Boolean {
                    mInfo.text = "下载成功"
                    // An optional update closes the screen once the file is complete. A forced
                    // update stays open and shows the success text.
                    if (mUpgradeInfo.forceStatus != 1) { // 非强制更新
                        finish()
                    }
                    return true
                }

                override fun onError(throwable: Throwable) {
                    XLog.tag("UpgradeActivity").e("新版本下载失败", throwable)
                    // A forced update keeps the screen and brings back the upgrade button for a
                    // retry. An optional one shows an error message and closes.
                    if (mUpgradeInfo.forceStatus == 1) {
                        mInfo.text = "下载失败"
                        Views.visible(mUpgrade)
                    } else {
                        showError("下载失败")
                        finish()
                    }
                }
            })
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Runs after the base class teardown, and only if a download manager was built.
        mUpdateManger?.recycle()
    }

    override fun name() = "应用升级"

    //====================================================

    override fun onBackPressed() {
        // 拦截
    }

    /**
     * Bridges XUpdate download requests to OkHttp, passing each FileCallBack event on to the
     * matching DownloadCallback method.
     */
    class OKHttpUpdateHttpService : IUpdateHttpService {
        
        private var mDownload: Call? = null

        override fun asyncGet(url: String, params: Map<String, Any>, callBack: IUpdateHttpService.Callback) {

        }

        override fun asyncPost(url: String, params: Map<String, Any>, callBack: IUpdateHttpService.Callback) {
            
        }

        override fun download(url: String, path: String, fileName: String, callback: IUpdateHttpService.DownloadCallback) {
            // A new client is built for each download, and the call runs asynchronously through
            // enqueue.
            val okHttpClient = OkHttpClient()
            val request = Request.Builder()
                .url(url)
                .build()
            val call = okHttpClient.newCall(request)
            // FileCallBack receives the target directory and file name, so the body is written
            // where XUpdate expects the APK.
            call.enqueue(object : FileCallBack(path, fileName) {
                override fun onDownloadStart() {
                    callback.onStart()
                }

                override fun onDownloading(progress: Float, total: Long) {
                    callback.onProgress(progress, total)
                }

                override fun onDownloadSuccess(file: File) {
                    callback.onSuccess(file)
                }

                override fun onDownloadFailed(e: Exception) {
                    callback.onError(e)
                }

            })
            // Only the most recent call is kept, so cancelDownload cancels that call whatever url
            // it is given.
            mDownload = call
        }
        
        override fun cancelDownload(url: String) {
            mDownload?.cancel()
        }
    }
}
