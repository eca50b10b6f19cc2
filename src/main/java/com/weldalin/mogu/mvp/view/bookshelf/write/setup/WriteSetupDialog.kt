/*
 * A bottom sheet that shows four setup pages (general, font, background, other) in a ViewPager2,
 * with a MagicIndicator tab strip above them. On attach it takes its parent fragment as the
 * WriteChapterAction and exposes it through writeChapterAction, so nested dialogs such as the font
 * colour picker can reach the editor. initView builds the tab adapter from four FragmentWrap
 * entries and binds a CommonNavigator whose titles come from each wrap's label. It then relays
 * pager scroll events to the indicator so the strip follows swipes. The close button and close()
 * both dismiss the sheet with state loss allowed.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.setup

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseDialog
import com.weldalin.mogu.app.BasePresenter
import com.weldalin.mogu.app.BaseView
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FragmentWrap
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FragmentWrapAdapter
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteChapterAction
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class WriteSetupDialog : BaseDialog<BaseView<Any>, BasePresenter<BaseView<Any>, Any>, Any>(), View.OnClickListener, WriteSetupAction, BaseView<Any> {

    /**
     * Assigned in onAttach; the dialog must be the child of a fragment implementing
     * WriteChapterAction, or the cast throws ClassCastException.
     */
    private lateinit var mAction: WriteChapterAction
    private lateinit var mNav: CommonNavigator
    private lateinit var mVP: ViewPager2
    private lateinit var mAdapter: TabAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mAction = parentFragment as WriteChapterAction
    }

    override val writeChapterAction get() = mAction

   override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notSaveInstanceState(savedInstanceState)
    }

    override fun layoutResId() = R.layout.dialog_write_setup

    override fun initView(context: Context, view: View) {
        view.findViewById<View>(R.id.group).run {
            // 竖屏时留出顶部间距
            val lp = layoutParams as ViewGroup.MarginLayoutParams
            // Only portrait gets the 188dp gap; in landscape the margin is 0, so the sheet uses
            // the full height.
            lp.topMargin = if (Views.isPortrait(context)) SizeKit.dp2px(188F) else 0
            background = DrawableKit.bg(SizeKit.dp16, SizeKit.dp16, 0, 0, Skins.getBackground1())

            findViewById<View>(R.id.close).setOnClickListener(this@WriteSetupDialog)
        }
        // The order here sets both the tab order and the page order. Each wrapper string is the
        // tab title and also the key that createFragmentWrapper switches on.
        mAdapter = TabAdapter(this@WriteSetupDialog, mutableListOf<FragmentWrap<String>>().apply {
            add(FragmentWrap(TabAdapter.SETUP_GENERAL))
            add(FragmentWrap(TabAdapter.SETUP_FONT))
            add(FragmentWrap(TabAdapter.SETUP_BACKGROUND))
            add(FragmentWrap(TabAdapter.SETUP_OTHER))
        })

        mVP = view.findViewById(R.id.vp)
        /** ViewPager 缓存大小 */
        mVP.offscreenPageLimit = 10

        val indicator = view.findViewById<MagicIndicator>(R.id.indicator)
        mNav = CommonNavigator(context)
        mNav.adapter = object : CommonNavigatorAdapter() { // 你可以通过CommonPagerTitleView来实现更丰富的指示器类型
            // Read from the adapter so the strip and the pager always have the same number of
            // entries.
            override fun getCount() = mAdapter.size

            override fun getTitleView(context: Context, position: Int): IPagerTitleView {
                val wrap = mAdapter.get(position)
                return ColorTransitionPagerTitleView(context).apply {
                    // Keeps a reference to this title view on its wrap.
                    wrap.bindView = this
                    compoundDrawablePadding = SizeKit.dp2

                    text = wrap.wrapper
                    setPadding(SizeKit.dp15, 0, SizeKit.dp15, 0)
                    normalColor = SkinManager.getColor(context, R.color._explain1)
                    selectedColor = SkinManager.getColor(context, R.color._title)
                    typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // 点击屏蔽平滑滚动
                            mVP.setCurrentItem(position, false)
                            // Sets the navigator to the target with zero offset, so the underline
                            // lands on the tapped title at once.
                            mNav.onPageScrolled(position, 0F, 0)
                        }
                    })
                    textSize = 14F
                }
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return LinePagerIndicator(context).apply {
                    mode = LinePagerIndicator.MODE_EXACTLY // 固定线宽，居中显示
                    roundRadius = SizeKit.dp3.toFloat() // 圆角
                    lineHeight = SizeKit.dp3.toFloat() // 固定宽高
                    lineWidth = SizeKit.dp16.toFloat() // 固定宽高
                    setColors(SkinManager.getColor(context, R.color._primary))
                }
            }
        }
        indicator.navigator = mNav

        // Forwards all three pager events to the indicator; without this relay the strip would not
        // track swipes or selection.
        mVP.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageScrollStateChanged(state: Int) {
                indicator.onPageScrollStateChanged(state)
            }

            override fun onPageSelected(position: Int) {
                indicator.onPageSelected(position)
            }
        })
        mAdapter.bindViewPager(mVP)
    }

    override fun getAnim() = R.style.DialogAnimation_FromBottom

    override fun init(initData: Any?, e: Throwable?) {

    }

    companion object {
        fun start(fragmentManager: FragmentManager) {
            // parentFragment is only set when the given manager is a fragment's
            // childFragmentManager, which onAttach needs for its cast.
            WriteSetupDialog().show(fragmentManager)
        }
    }

    override fun onClick(v: View) {
        // Only the close button uses this listener; rapid repeat taps are ignored.
        if (Views.isFastDoubleClick(v)) return
        // Allowing state loss keeps dismiss from throwing if it runs after the host has saved its
        // state.
        dismissAllowingStateLoss()
    }

    /**
     * Nested dialogs call this through WriteSetupAction to close the whole setup sheet.
     */
    override fun close() {
        dismissAllowingStateLoss()
    }

    /**
     * Turns each wrapper string into its page fragment.
     */
    class TabAdapter(fragment: Fragment, list: List<FragmentWrap<String>>) : FragmentWrapAdapter<String>(fragment, list) {

        /**
         * Gives the navigator's getCount the same item count as the pager.
         */
        val size get() = itemCount

        override fun createFragmentWrapper(wrapper: String): Fragment {
            // Any label that matches none of the first three branches, SETUP_OTHER included, gets
            // WriteSetupOtherFragment.
            return when (wrapper) {
                SETUP_GENERAL -> WriteSetupGeneralFragment.newInstance()
                SETUP_FONT -> WriteSetupFontFragment.newInstance()
                SETUP_BACKGROUND -> WriteSetupBackgroundFragment.newInstance()
                else -> WriteSetupOtherFragment.newInstance()
            }
        }


        /**
         * The index must be in 0 until size; any other index throws IndexOutOfBoundsException.
         */
        fun get(index: Int): FragmentWrap<String> = mFragmentWraps[index]

        companion object {
            /**
             * These labels are both the displayed tab text and the lookup keys, so changing one
             * string changes both.
             */
            const val SETUP_GENERAL = "常规"
            const val SETUP_FONT = "字体"
            const val SETUP_BACKGROUND = "背景"
            const val SETUP_OTHER = "其它"
        }
    }

}
