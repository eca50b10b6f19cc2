/*
 * Shows the first-run guide pager with a page indicator and closes when the user taps skip or OK.
 * The activity itself is the (View) -> Unit click handler for both buttons. The OK button's
 * visibility follows whether the last page is selected. After the base init it stores the
 * "welcome" flag in AppCache, which SplashActivity checks when deciding whether to open the guide.
 */
package com.weldalin.mogu.mvp.view.launcher

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FAdapter
import com.weldalin.mogu.mvp.model.biz.adapt.delegate.WelcomeItemDelegate
import com.weldalin.mogu.mvp.model.cache.AppCache
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.view.recyclerview.LinearInset
import com.zhpan.indicator.IndicatorView

class WelcomeActivity : BaseActivity<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(),
        (View) -> Unit {
    private lateinit var mVP: ViewPager2
    private lateinit var mOk: TextView
    private lateinit var mIndicator: IndicatorView

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_welcome, -1)
    }

    override fun initView() {
        // There is one page, whose item is 0. The page count drives both offscreenPageLimit and
        // the last-page check below.
        val list = arrayListOf(0)
        // 跳过按钮
        val skip = findViewById<TextView>(R.id.skip)
        skip.background = DrawableKit.border(SizeKit.dp4, "#CFD8E4")
        skip.setOnClickListener { this.invoke(it) }

        val adapterList = FAdapter<Int>(list)
        // Int::class.javaObjectType is java.lang.Integer, the class of the boxed items in the
        // list, so the delegate matches them.
        adapterList.register(Int::class.javaObjectType, WelcomeItemDelegate())

        mVP = findViewById(R.id.vp)
        mVP.offscreenPageLimit = list.size
        mVP.adapter = adapterList
        mVP.addItemDecoration(LinearInset(SizeKit.dp8, 0))
        mVP.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // With one page, position 0 is the last page. mOk is assigned further down, so
                // this callback must not run before that line.
                Views.visibility(mOk, position == list.size - 1)
            }
        })
        //OK按钮
        mOk = findViewById(R.id.ok)
        mOk.background = DrawableKit.bg(SizeKit.dp2px(24f), "#6B71FF")
        mOk.setOnClickListener { this.invoke(it) }

        mIndicator = findViewById(R.id.indicator)
        with(this.mIndicator) {
            setSliderColor(Color.parseColor("#E8F0FA"), Skins.getPrimary())
            setIndicatorStyle(4)
            setSliderHeight(SizeKit.dp4)
            setSliderWidth(SizeKit.dp16)
            setSlideMode(2)
            setupWithViewPager(mVP)
        }
    }

    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        // Marks the guide as seen, so SplashActivity.launchFinish stops choosing the guide branch.
        AppCache.putBoolean("welcome", true)
    }

    override fun invoke(v: View) {
        // Quick repeated taps are ignored, so finish is not triggered twice.
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.ok -> {
                finish()
            }
            R.id.skip -> finish()
        }
    }

    override fun initPresenter(): BasePresenter<BaseView<Any>, Any>? {
        // Returns null because this screen has no presenter.
        return null
    }

    override fun name(): String {
        return "引导页"
    }

    companion object {

        fun start(context: Context) {
            context.startActivity(getIntent(context))
        }

        fun getIntent(context: Context): Intent {
            return Intent(context, WelcomeActivity::class.java)
        }
    }
}
