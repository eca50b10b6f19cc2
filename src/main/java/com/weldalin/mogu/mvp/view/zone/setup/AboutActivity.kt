/*
 * Shows an About screen with the app version, links to agreement pages, contact and update checks,
 * and a hidden developer-mode trigger on the logo. The activity is its own click listener, so the
 * back, upgrade and list-row clicks all go through invoke, which drops rapid repeats and
 * dispatches by view id. Logo taps go to a separate counter that keeps its progress in the view's
 * tag.
 */
package com.weldalin.mogu.mvp.view.zone.setup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.data.doo.UpgradeManager
import com.weldalin.mogu.mvp.model.biz.web.WebPage
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.mvp.model.kit.AppManager
import com.weldalin.mogu.mvp.view.common.ContactUsActivity
import com.weldalin.mogu.mvp.view.common.DevelopActivity
import com.weldalin.mogu.tool.util.VersionUtils
import com.weldalin.mogu.tool.util.Views

/**
 * Implementing (View) -> Unit lets invoke act as the shared click handler wired up in initView.
 */
class AboutActivity : BaseActivity<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(), (View) -> Unit {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AboutActivity::class.java))
        }

        fun getIntent(context: Context): Intent {
            return Intent(context, AboutActivity::class.java)
        }
    }

    override fun name(): String {
        return "关于"
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_about)
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener { invoke(it) }
        findViewById<TextView>(R.id.version).text = VersionUtils.getVerNameString(this)
        findViewById<View>(R.id.upgrade).setOnClickListener { invoke(it) }
        val list = findViewById<ViewGroup>(R.id.list)
        // Every child of the list gets the handler, but a child whose id matches none of the cases
        // in invoke does nothing.
        for (i in 0 until list.childCount) {
            list.getChildAt(i).setOnClickListener { invoke(it) }
        }
        findViewById<View>(R.id.logo).setOnClickListener { clickLogo(it) }
    }

    override fun invoke(v: View) {
        // 防抖
        if (Views.isFastDoubleClick(v)) return

        when (v.id) {
            R.id.privacy -> WebPage.startPrivacyAgreement(this)
            R.id.user -> WebPage.startUserAgreement(this)
            R.id.copyright -> WebPage.startCopyright(this)
            R.id.contact -> ContactUsActivity.start(this)
            R.id.upgrade -> clickUpdate()
            R.id.back -> onBackPressed()
            else -> {
            }
        }
    }

    private fun clickUpdate() {
        // The lambda only shows the up-to-date message; when UpgradeManager calls it is decided
        // inside checkNewVersion.
        UpgradeManager.checkNewVersion {
            showSuccess("当前已是最新版本")
        }
    }

    // Tapping the logo ten times enables developer mode
    private fun clickLogo(v: View) {
        // Once developer mode is on, a logo tap opens the developer screen instead of counting.
        if (AppManager.isDev()) {
            DevelopActivity.start(this)
            return
        }
        // The first tap finds a null tag and counts from 0. Taps one to nine store 1 to 9. The
        // tenth computes 10, writes the flag and stores 0, so the count restarts.
        val count = (v.tag ?: 0) as Int
        v.tag = if (count + 1 == 10) {
            AppCache.putBoolean("develop", true)
            showSuccess("已激活开发模式")
            0
        } else {
            count + 1
        }
    }

}
