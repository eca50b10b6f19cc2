/*
 * A dialog sliding up from the bottom that holds a tabbed naming tool: six category pages in a
 * ViewPager2 under a MagicIndicator tab strip. initView builds the sheet, the tab navigator and
 * the page-change bridge, and binds a pager adapter that starts out empty. init creates the shared
 * WriteNamed object and the tab list inside a FastTask and, on success, fills the adapter and
 * refreshes both the pager and the navigator. Switching tabs, by tap or by swipe, works only for
 * VIP users. The parent fragment must implement WriteChapterAction, and WriteNamed is destroyed
 * with the dialog.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write.named

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseDialog
import com.weldalin.mogu.data.doo.WriteNamed
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FragmentWrap
import com.weldalin.mogu.mvp.model.biz.adapt.adapter.FragmentWrapAdapter
import com.weldalin.mogu.mvp.model.biz.web.WebPage
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.bookshelf.write.named.WriteNamedContract
import com.weldalin.mogu.mvp.presenter.bookshelf.write.named.WriteNamedPresenter
import com.weldalin.mogu.mvp.view.PlaceholderFragment
import com.weldalin.mogu.mvp.view.bookshelf.write.WriteChapterAction
import com.weldalin.mogu.mvp.view.dialog.ConfirmDialog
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

/**
 * 取名工具
 */
class WriteNamedDialog : BaseDialog<WriteNamedContract.View, WriteNamedContract.Presenter, Any>()
        , View.OnClickListener
        , WriteNamedContract.View {
    companion object {
        fun newInstance() = WriteNamedDialog()
    }
    
    private lateinit var mNav: CommonNavigator
    private lateinit var mVP: ViewPager2
    private lateinit var mAdapter: TabAdapter
    // Set in onAttach from the parent fragment.
    private lateinit var mAction: WriteChapterAction
    // Assigned only inside init's task, so it stays null until that task has run.
    private var mWriteNamed: WriteNamed? = null
    
    // Exposes the parent captured in onAttach; reading it before onAttach throws, because mAction
    // is lateinit.
    val writeChapterAction: WriteChapterAction
        get() = mAction
    
    // Non-null view of mWriteNamed; reading it before init's task has assigned the object throws
    // NullPointerException.
    val writeNamed: WriteNamed
        get() = mWriteNamed!!
    
    override fun layoutResId() = R.layout.dialog_write_named
    
    override fun initPresenter(): WriteNamedContract.Presenter = WriteNamedPresenter()
    
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws if there is no parent fragment or if the parent does not implement
        // WriteChapterAction.
        mAction = parentFragment as WriteChapterAction
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notSaveInstanceState(savedInstanceState)
    }
    
    override fun initView(context: Context, view: View) {
        val group = view.findViewById<ViewGroup>(R.id.group)
        val lp = group.layoutParams as ViewGroup.MarginLayoutParams
        // In portrait an 88dp gap is left above the sheet; in landscape the sheet starts at the
        // top.
        lp.topMargin = if (Views.isPortrait(context)) SizeKit.dp2px(88f) else 0
        val colorBg = Skins.color(R.color._dialogLightBg)
        group.background = DrawableKit.bg(SizeKit.dp16, SizeKit.dp16, 0, 0, colorBg)
        
        group.findViewById<View>(R.id.close).setOnClickListener(this)
        
        // The adapter starts with no pages, so getCount below returns 0 and the strip stays empty
        // until init's success fills it.
        mAdapter = TabAdapter(this)
        mVP = view.findViewById(R.id.vp)
        mNav = CommonNavigator(context)
        mNav.adapter = object : CommonNavigatorAdapter() {
            override fun getCount() = mAdapter.size
            
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val wrapper = mAdapter[index]
                val titleView = ColorTransitionPagerTitleView(context)
                wrapper.bindView = titleView
                titleView.compoundDrawablePadding = SizeKit.dp2
                titleView.text = wrapper.wrapper
                titleView.setPadding(SizeKit.dp15, 0, SizeKit.dp15, 0)
                titleView.normalColor = SkinManager.getColor(context, R.color._explain1)
                titleView.selectedColor = SkinManager.getColor(context, R.color._title)
                titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                // For VIP users a tap jumps to the page without animation and moves the indicator
                // directly. For all other users it shows the membership prompt and the page does
                // not change.
                titleView.setOnClickListener {
                    if (Master.isVip()) {
                        mVP.setCurrentItem(index, false)
                        mNav.onPageScrolled(index, 0f, 0)
                    } else {
                        ConfirmDialog.newInstance("解锁取名类型", "更多随机取名类型仅会员可用，充值会员即可获取更多取名类型", "知道了", "充值会员")
                                .setCallback(object : ConfirmDialog.Callback {
                                    override fun onConfirm(s: String?, dismiss: Boolean) {
                                        // The membership page opens only when the callback's
                                        // dismiss flag is true.
                                        if (dismiss) {
                                            WebPage.startMember(context)
                                        }
                                    }
                                }).show(childFragmentManager)
                    }
                }
                titleView.textSize = 14f
                return titleView
            }
            
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed 16dp lineWidth, whatever the width of
                // the title.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.roundRadius = SizeKit.dp3.toFloat()
                indicator.lineHeight = SizeKit.dp3.toFloat()
                indicator.lineWidth = SizeKit.dp16.toFloat()
                indicator.setColors(SkinManager.getColor(context, R.color._primary))
                return indicator
            }
        }
        val indicator = view.findViewById<MagicIndicator>(R.id.indicator)
        indicator.navigator = mNav
        // Forwards every ViewPager2 scroll, state and selection event to the MagicIndicator, so
        // swipes keep the tab strip and its line in step with the pager.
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
        // Swiping is disabled and tab taps are intercepted above, so a non-VIP user stays on the
        // pager's starting page, index 0, which is the 人名 tab.
        if (!Master.isVip()) mVP.isUserInputEnabled = false
    }
    
    override fun init(initData: Any?, error: Throwable?) {
        // The task only builds the six category wrappers, and their order here is the tab order.
        // WriteNamed is also constructed inside the task, before the list is returned.
        object : FastTask<List<FragmentWrap<String>>>() {
            override fun task(): List<FragmentWrap<String>> {
                mWriteNamed = WriteNamed()
                val list = ArrayList<FragmentWrap<String>>()
                list.add(FragmentWrap(TabAdapter.TAB_HUMAN))
                list.add(FragmentWrap(TabAdapter.TAB_PLACE))
                list.add(FragmentWrap(TabAdapter.TAB_GONG))
                list.add(FragmentWrap(TabAdapter.TAB_POWER))
                list.add(FragmentWrap(TabAdapter.TAB_LEVEL))
                list.add(FragmentWrap(TabAdapter.TAB_OTHER))
                return list
            }
        }.runIO(object : FastTask.Result<List<FragmentWrap<String>>>() {
            override fun start() {
                showLoadingDialog()
            }
            
            // Both notifications are needed: the adapter's rebuilds the pager pages, and mNav's
            // makes the navigator query getCount and getTitleView again for the titles.
            override fun success(result: List<FragmentWrap<String>>) {
                mAdapter.setFragmentWrappers(result)
                mAdapter.notifyDataSetChanged()
                mNav.notifyDataSetChanged()
            }
            
            override fun fail(error: Throwable, info: String) {
                // The labeled this sends the error to the dialog's own fail, not to this Result
                // object's fail.
                this@WriteNamedDialog.fail(error, info)
            }
            
            override fun stop() {
                hideLoadingDialog()
            }
        }, this)
    }
    
    override fun onClick(v: View) {
        // Rapid repeated taps are ignored; the close button is the only view given this listener.
        if (Views.isFastDoubleClick(v)) return
        // Allowing state loss avoids the exception a plain dismiss throws once the host's state
        // has been saved.
        dismissAllowingStateLoss()
    }

    override fun onDestroy() {
        // If init's task never assigned mWriteNamed, it is still null and destroy is skipped.
        mWriteNamed?.destroy()
        super.onDestroy()
    }
    
    override fun getAnim() = R.style.DialogAnimation_FromBottom

    // Maps each tab label to its page fragment; a label is both the tab's title text and the key
    // in createFragmentWrapper.
    private class TabAdapter(bindFragment: Fragment) : FragmentWrapAdapter<String>(bindFragment) {
        companion object {
            const val TAB_HUMAN = "人名"
            const val TAB_PLACE = "地名"
            const val TAB_GONG = "功法"
            const val TAB_POWER = "势力"
            const val TAB_LEVEL = "等级"
            const val TAB_OTHER = "杂项"
        }

        val size get() = itemCount

        /**
         * Casts the base adapter's wrapper entry back to FragmentWrap<String>; position must be
         * below size.
         */
        operator fun get(position: Int) = mFragmentWraps[position] as FragmentWrap<String>

        /**
         * Any label not listed here falls back to a PlaceholderFragment.
         */
        override fun createFragmentWrapper(wrapper: String): Fragment = when (wrapper) {
            TAB_HUMAN -> {
                 WriteNamedHumanFragment.newInstance()
            }
            TAB_PLACE -> {
                WriteNamedPlaceFragment.newInstance()
            }
            TAB_GONG -> {
                WriteNamedGongFragment.newInstance()
            }
            TAB_POWER -> {
                WriteNamedPowerFragment.newInstance()
            }
            TAB_LEVEL -> {
                WriteNamedLevelFragment.newInstance()
            }
            TAB_OTHER -> {
                WriteNamedOtherFragment.newInstance()
            }
            else -> PlaceholderFragment.newInstance()
        }
    }
}
