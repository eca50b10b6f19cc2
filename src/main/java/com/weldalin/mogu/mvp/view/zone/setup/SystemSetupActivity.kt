/*
 * Settings screen that sends each tapped row to another screen or to a presenter action such as
 * cache cleaning or logout. The activity is itself the click handler through the function type
 * (View) -> Unit. Both the back button and every child of the list container end up in invoke,
 * which dispatches on view id. The presenter confirms cache cleaning through callbackCleanCache.
 */
package com.weldalin.mogu.mvp.view.zone.setup

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.doo.AppTask
import com.weldalin.mogu.mvp.model.biz.web.WebPage
import com.weldalin.mogu.mvp.presenter.zone.setup.SystemSetupContract
import com.weldalin.mogu.mvp.presenter.zone.setup.SystemSetupPresenter
import com.weldalin.mogu.tool.util.ToastHelper
import com.weldalin.mogu.tool.util.Views

class SystemSetupActivity : BaseActivity<SystemSetupContract.View, SystemSetupContract.Presenter, Any>(), SystemSetupContract.View,
    (View) -> Unit {

    override fun invoke(v: View) {
        if (Views.isFastDoubleClick(v)) return
        // Taps on ids not listed here fall through and do nothing.
        when(v.id) {
            R.id.account -> AccountBindActivity.start(this)
            R.id.help -> clickHelpView()
            R.id.cache -> mPresenter.cleanCache()
            R.id.good -> clickGoodView()
            R.id.lab -> LabActivity.start(this)
            R.id.about -> AboutActivity.start(this)
            R.id.back -> onBackPressed()
            R.id.security -> AppSecurityActivity.start(this)
            R.id.device -> DeviceManageActivity.start(this)
            R.id.logout -> mPresenter.logout()
        }
    }

    override fun initPresenter(): SystemSetupContract.Presenter = SystemSetupPresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_system_setup)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        val list = findViewById<ViewGroup>(R.id.list)
        // Only direct children of the list container are wired; each one is routed purely by its
        // own id.
        for (i in 0 until list.childCount) {
            list.getChildAt(i).setOnClickListener(this)
        }
    }

    private fun clickGoodView() {
        try {
            // The market scheme asks an installed store app to open this package's listing. If no
            // app can handle it, startActivity throws and the catch shows a warning.
            val uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            // The report is sent only when startActivity returned without throwing.
            AppTask.reportSilence("give_good")
        } catch (e: Exception) {
            showWarning("您的手机没有安装Android应用市场")
        }
    }

    private fun clickHelpView() {
        WebPage.startHelp(this)
    }

    override fun callbackCleanCache() {
        ToastHelper.showSuccess(this, "清理完成")
    }

    override fun name() = "系统设置"

    companion object {
        /**
         * Both overloads start the screen for a result, so the caller's onActivityResult receives
         * requestCode, which is 0 when not given.
         */
        fun start(context: Activity, requestCode: Int = 0) {
            context.startActivityForResult(Intent(context, SystemSetupActivity::class.java), requestCode)
        }

        fun start(context: Fragment, requestCode: Int = 0) {
            // The fragment overload builds the intent from the fragment's host context, and the
            // result goes back to the fragment.
            context.startActivityForResult(Intent(context.context, SystemSetupActivity::class.java), requestCode)
        }
    }
}
