/*
 * Developer settings screen with no presenter. One click handler, invoke, sends each button to its
 * action. A host override is stored under "develop_host" in AppCache, or removed when the input is
 * empty. Closing removes the "develop" key. The screen can also show the channel and device guid
 * and throw a simulated crash.
 */
package com.weldalin.mogu.mvp.view.common

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.sellarel.fdroid.utils.T
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnInputConfirmListener
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.config.Const
import com.weldalin.mogu.exception.AppException
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.mvp.model.kit.AppManager

class DevelopActivity : BaseActivity<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>()
        , (View) -> Unit
{
    // A null presenter is allowed by the nullable return type, because this screen does no
    // presenter-driven work.
    override fun initPresenter(): BasePresenter<BaseView<Any>, Any>? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both status bar fields are set before super.onCreate, so they already hold these values
        // when the base onCreate runs.
        statusBarColor = Color.TRANSPARENT
        statusBarDarkMode = true
        super.onCreate(savedInstanceState)
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_develop, -1)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        findViewById<View>(R.id.host).setOnClickListener(this)
        findViewById<View>(R.id.channel).setOnClickListener(this)
        findViewById<View>(R.id.crash).setOnClickListener(this)
        findViewById<View>(R.id.device).setOnClickListener(this)
        findViewById<View>(R.id.log).setOnClickListener(this)
        findViewById<View>(R.id.close).setOnClickListener(this)
    }

    // Unlike ContactUsActivity, there is no fast-double-click guard here, so every tap runs its
    // action again.
    override fun invoke(v: View) {
        when(v.id) {
            R.id.host -> clickHost()
            // The channel is shown as a long toast, while the guid below uses a short one.
            R.id.channel -> T.showL(this, Const.getChannel())
            R.id.crash -> mockCrash()
            R.id.device -> clickDeviceGuid()
            R.id.log -> clickUploadLog()
            R.id.close -> closeDevelop()
            R.id.back -> {
                onBackPressed()
            }
        }
    }

    private fun clickDeviceGuid() {
        T.showS(this, "guid:" + Const.getDeviceGuid())
    }

    // The popup title shows the host currently returned by AppManager. Confirming with empty text
    // clears the override, and any other text is stored exactly as typed, with no format check.
    private fun clickHost() {
        XPopup.Builder(this)
                .asInputConfirm("配置Host", "当前:" + AppManager.getHost(), object : OnInputConfirmListener {
                    override fun onConfirm(s: String) {
                        if (s.isEmpty()) {
                            AppCache.remove("develop_host")
                            showSuccess("恢复默认Host")
                        } else {
                            AppCache.putString("develop_host", s)
                            showSuccess("配置成功")
                        }
                    }
                })
                .show()
    }

    private fun mockCrash() {
        // The exception is not caught here, so tapping crash escapes the click handler.
        throw AppException("哎呀，崩溃啦！(模拟)")
    }

    private fun clickUploadLog() {
    }

    private fun closeDevelop() {
        // Removing the "develop" key is done before finish. The toast still shows because finish
        // does not destroy the activity at once.
        AppCache.remove("develop")
        finish()
        T.showS(this, "已关闭开发模式")
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DevelopActivity::class.java))
        }
    }

}
