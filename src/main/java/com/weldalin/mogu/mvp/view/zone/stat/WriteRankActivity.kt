/*
 * Shows the writing rank screen as two swipeable tabs, "day" and "week", and each page is a
 * WriteRankListFragment. initView wires the back button, fills the ViewPager2 through TabAdapter,
 * and builds the MagicIndicator tab strip through NavAdapter.bind. Page-change events flow from
 * the pager to the indicator. Title clicks flow the other way by setting the pager's current item.
 * The activity handles clicks itself by implementing (View) -> Unit, so it can be passed directly
 * as a click listener.
 */
package com.weldalin.mogu.mvp.view.zone.stat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FragmentWrap
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FragmentWrapAdapter
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 码字排行榜
 */
class WriteRankActivity : BaseActivity<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(), (View) -> Unit {

    companion object {
        /**
         * Only needs an Activity context; no extras are sent, so the screen always opens on its
         * first tab.
         */
        fun start(context: Activity) {
            context.startActivity(Intent(context, WriteRankActivity::class.java))
        }
    }

    override fun name(): String {
        return "码字排行榜"
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_write_rank)
    }

    override fun invoke(v: View) {
        // Repeated taps within the debounce window are dropped, so the back action cannot fire
        // twice.
        if (Views.isFastDoubleClick(v)) return
        when (v.id) {
            R.id.back -> {
                onBackPressed()
            }
        }
    }

    /**
     * Assigned in initView before any title view exists; the title click listeners in NavAdapter
     * read it later.
     */
    private lateinit var mVP: ViewPager2
    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        mVP = findViewById(R.id.vp)
        // Page order here (day first, week second) must match the titles and count in NavAdapter,
        // which are hard-coded separately.
        TabAdapter(this).bindViewPager(mVP)
        NavAdapter().bind(this, mVP, findViewById(R.id.indicator))
    }

    /**
     * Each FragmentWrap pairs a rank type key with its tab label; the key is what
     * createFragmentWrapper receives.
     */
    class TabAdapter(activity: FragmentActivity) : FragmentWrapAdapter<String>(activity, ArrayList(2)) {

        init {
            mFragmentWraps.add(FragmentWrap("day", "今日排行"))
            mFragmentWraps.add(FragmentWrap("week", "本周排行"))
        }

        /**
         * The key "day" or "week" becomes the fragment argument that decides which ranking the
         * fragment asks the presenter for.
         */
        override fun createFragmentWrapper(rankType: String): Fragment {
            return WriteRankListFragment.newInstance(rankType)
        }
    }

    inner class NavAdapter : CommonNavigatorAdapter() {

        /**
         * Fixed at two to match the two pages added in TabAdapter; adding a page means changing
         * this, the title choice and TabAdapter together.
         */
        override fun getCount(): Int {
            return 2
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val titleView = ColorTransitionPagerTitleView(context)
            // Index 0 gets the daily label and any other index gets the weekly label.
            titleView.text = if (index == 0) "今日排行" else "本周排行"
            titleView.normalColor = Skins.getTitle()
            // Normal and selected colours are the same skin colour, so only the line indicator
            // shows which tab is active.
            titleView.selectedColor = Skins.getTitle()
            titleView.textSize = 15f
            titleView.typeface = Typeface.DEFAULT_BOLD
            // Clicking a title jumps the pager to that index; the indicator then follows through
            // the page callback registered in bind.
            titleView.setOnClickListener { mVP.currentItem = index }
            return titleView
        }

        override fun getIndicator(context: Context): IPagerIndicator {
            val indicator = LinePagerIndicator(context)
            // MODE_EXACTLY uses the fixed lineWidth (20dp) instead of stretching the line to the
            // title width.
            indicator.mode = LinePagerIndicator.MODE_EXACTLY
            indicator.roundRadius = SizeKit.dp4.toFloat()
            indicator.lineHeight = SizeKit.dp4.toFloat()
            indicator.lineWidth = SizeKit.dp20.toFloat()
            indicator.setColors(Skins.getPrimary())
            return indicator
        }

        fun bind(context: Context, viewPager2: ViewPager2, indicator: MagicIndicator) {
            val commonNavigator = CommonNavigator(context)
            // Adjust mode spreads the two titles evenly across the strip's width instead of
            // letting them scroll.
            commonNavigator.isAdjustMode = true
            commonNavigator.adapter = NavAdapter()
            indicator.navigator = commonNavigator
            // ViewPager2 is not wired to MagicIndicator automatically, so each scroll, selection
            // and state change is relayed by hand to keep the indicator in sync while swiping.
            viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }

                override fun onPageSelected(position: Int) {
                    indicator.onPageSelected(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                    indicator.onPageScrollStateChanged(state)
                }
            })
        }
    }
}
