/*
 * Shows the launch screen, sometimes with a cached splash picture and a skip countdown, then moves
 * on to the guide, login or home page. initView asks the presenter to start up, and the presenter
 * answers through startup(mode). Mode 1 schedules launchFinish after a delay based on mWaitTime.
 * launchFinish stores the chosen destination in mSplashJump and calls jump, which runs it and
 * finishes. jump does nothing while mSplashJump is null, so resume and back presses have no effect
 * until a destination is set.
 */
package com.weldalin.mogu.mvp.view.launcher

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import com.sellarel.fdroid.utils.T
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.doo.SplashImage
import com.weldalin.mogu.data.pov.SplashPov
import com.weldalin.mogu.data.vo.StartModeVo
import com.weldalin.mogu.mvp.model.biz.route.RouteLink
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.presenter.launcher.SplashContract
import com.weldalin.mogu.mvp.presenter.launcher.SplashPresenter
import com.weldalin.mogu.mvp.view.gate.LoginActivity
import com.weldalin.mogu.mvp.view.home.HomeActivity
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Values
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity<SplashContract.View, SplashContract.Presenter, Any>(), SplashContract.View {
    private var mSplashImage: SplashPov? = null
    private var mSkipView: TextView? = null
    private var mSkipDisposable: Disposable? = null

    var mSplashJump: Runnable? = null
    /**
     * Milliseconds passed to mode.delay. It stays 300 unless a splash picture is shown, which sets
     * it to countdown seconds times 1000, so a countdown of 3 gives 3000.
     */
    private var mWaitTime = 300

    override fun initPresenter(): SplashContract.Presenter {
        return SplashPresenter()
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        mSplashImage = SplashImage.get()
        if (mSplashImage == null) {
            // Without a splash picture an empty ViewStub is the content, and initView skips
            // displaySplashPicture.
            setContentView(ViewStub(this), 0)
        } else {
            setContentView(R.layout.activity_splash, 0)
        }
    }

    override fun onResumeActivity() {
        jump()
    }

    fun jump() {
        mSplashJump?.let {
            it.run()
            finish()
        }
    }

    override fun initView() {
        mSplashImage?.let {
            displaySplashPicture(it)
        }
        startup()
    }


    private fun startup() {
        mPresenter.startup()
    }

    override fun startup(mode: StartModeVo) {
        when (mode.mode.toInt()) {
            1 -> { // 加载完毕
                post(Runnable { launchFinish() }, mode.delay(mWaitTime))
                mSkipView?.isEnabled = true
            }
            // Modes 2 and 3 only show a toast and set no destination, so the splash stays on
            // screen; any other value does nothing.
            2 -> T.showS(this, "升级版本")
            3 -> T.showL(this, "出错:" + mode.info)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mSkipDisposable?.dispose()
    }

    private fun launchFinish() {
        mSplashJump = if (!AppCache.contains("welcome")) {
            // 引导页
            Runnable {
                // startActivities puts the last intent on top, so WelcomeVideoActivity shows first
                // with LoginActivity beneath it. The "welcome" key checked above is written by
                // WelcomeActivity.init.
                startActivities(arrayOf(LoginActivity.getIntent(this), WelcomeVideoActivity.getIntent(this)))
            }
        } else if (Master.isUnLogin()) {
            // 登录页
            Runnable { LoginActivity.start(this) }
        } else {
            // 列表首页
            Runnable {
                HomeActivity.start(this)
                overridePendingTransition(0, R.anim.splash_finish)
            }
        }
        jump()
    }

    /**
     * 显示启动图片
     */
    private fun displaySplashPicture(splashPov: SplashPov) {
        var file = File(splashPov.path)
        // A missing file returns before mWaitTime or mSkipView are set. This keeps the 300 ms wait
        // and leaves the skip button null, which the safe call in startup allows for.
        if (!file.exists()) return // 文件不存在

        mWaitTime = splashPov.countdown * 1000

        // 显示图片
        val ivPicture = findViewById<ImageView>(R.id.picture)
        ivPicture.visibility = View.VISIBLE
        if (Values.noEmpty(splashPov.route)) {
            ivPicture.setOnClickListener {
                // Tapping a picture that has a route replaces any destination with that route and
                // leaves at once.
                mSplashJump = Runnable { RouteLink.open(this, splashPov.route) }
                jump()
            }
        }
        ImageLoader.loadImage(this, file, ivPicture)

        // 显示跳过按钮
        mSkipView = findViewById<TextView>(R.id.skip)
        mSkipView!!.visibility = View.VISIBLE
        // Skip calls launchFinish directly, without waiting for the delay posted in startup.
        mSkipView!!.setOnClickListener { v -> launchFinish() }

        // 美化一下控件
        mSkipView!!.background = DrawableKit.bg(SizeKit.dp16, Color.parseColor("#88000000"))

        // 倒计时
        mSkipDisposable = Flowable.intervalRange(0, (1 + splashPov.countdown).toLong(), 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { mSkipView!!.text = String.format(Locale.CHINA, "跳过 %ds", splashPov.countdown - it) }
                .doOnComplete { mSkipView!!.visibility = View.GONE }
                .subscribe()
    }

    override fun onBackPressed() {
        jump()
    }
}
