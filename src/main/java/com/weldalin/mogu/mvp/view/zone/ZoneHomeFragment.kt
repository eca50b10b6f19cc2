/*
 * Renders the personal "my" page: a blank container is returned synchronously, then the real
 * layout is inflated asynchronously into it and its views are bound by child position, so the
 * lateinit fields can be used only after that callback runs. Once they are bound, a posted task
 * fills the profile and VIP data from Master, asks the presenter for today's writing stats, loads
 * ads and starts observing the unread notice count. Every bound clickable view shares one handler,
 * invoke, which dispatches by view id to activities or web pages. applySkin and onVisible later
 * refresh parts of the page.
 */
package com.weldalin.mogu.mvp.view.zone

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieAnimationView
import com.sellarel.fdroid.utils.AsyncLayoutInflaterPlus
import com.sellarel.fdroid.utils.L
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseFragment
import com.weldalin.mogu.data.doo.AdConfig
import com.weldalin.mogu.data.doo.NoticeCounter
import com.weldalin.mogu.data.dto.MessageCountDto
import com.weldalin.mogu.mvp.model.biz.web.WebPage
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.model.kit.SkinManager
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.zone.ZoneHomeContract
import com.weldalin.mogu.mvp.presenter.zone.ZoneHomePresenter
import com.weldalin.mogu.mvp.view.dialog.AdWindowDialog
import com.weldalin.mogu.mvp.view.zone.notice.SystemNoticeActivity
import com.weldalin.mogu.mvp.view.zone.setup.ProfileActivity
import com.weldalin.mogu.mvp.view.zone.setup.SystemSetupActivity
import com.weldalin.mogu.mvp.view.zone.stat.CalendarActivity
import com.weldalin.mogu.mvp.view.zone.stat.PersonDataActivity
import com.weldalin.mogu.tool.util.AdHelper
import com.weldalin.mogu.tool.util.AsyncInflater
import com.weldalin.mogu.tool.util.DateTimeUtil
import com.weldalin.mogu.tool.util.UserUtil
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.view.FloatAdView
import com.weldalin.mogu.tool.view.SwitchButton
import skin.support.widget.SkinCompatSupportable

/**
 * The fragment implements Function1<View, Unit> so that it can be passed directly to
 * setOnClickListener as the shared click handler for every bound view.
 */
class ZoneHomeFragment : BaseFragment<ZoneHomeContract.View, ZoneHomeContract.Presenter, Any>(),  ZoneHomeContract.View,
        ZoneHomeAction,Function1<View, Unit>,SkinCompatSupportable {
    private lateinit var mNoticeView: LottieAnimationView
    private lateinit var mUnreadView: ImageView
    private lateinit var mProfileLayout: ViewGroup
    private lateinit var mAvatarView: ImageView
    private lateinit var mNicknameView: TextView
    private lateinit var mMoguNoView: TextView
    private lateinit var mVipLayout: ViewGroup
    private lateinit var mVipIconView: ImageView
    private lateinit var mVipExpireView: TextView
    private lateinit var mStatLayout: ViewGroup
    private lateinit var mStatTodayView: TextView
    private lateinit var mStatCalendarView: TextView
    private lateinit var mMenuLayout: ViewGroup
    private lateinit var mDouTitleView: TextView
    private lateinit var mDouView: TextView
    private lateinit var mTaskTitleView: TextView
    private lateinit var mNightTitleView: TextView
    private lateinit var mNightView: SwitchButton
    private lateinit var mInviteTitleView: TextView
    private lateinit var mRootLayout: ViewGroup

    companion object {
        fun newInstance(): ZoneHomeFragment {
            return ZoneHomeFragment()
        }
    }

    override fun initPresenter(): ZoneHomeContract.Presenter {
        return ZoneHomePresenter()
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Returns a placeholder only; fragment_zone_home is inflated into it later by initView, so
        // no field is set when this returns.
        return inflater.inflate(R.layout.view_blank2, container, false)
    }

    override fun initView(rootView: View) {
        // With attach set to true, the inflated layout is added to the placeholder root, and the
        // callback binds every field, so code touching these views must run after this callback.
        AsyncInflater.get().inflate(requireContext(), R.layout.fragment_zone_home, rootView as ViewGroup
                , true, AsyncLayoutInflaterPlus.OnInflateFinishedListener { view: View, _: Int, _: ViewGroup ->
            Views.fitsSystemWindowPadding(view)

            // Views are found by child index rather than id, so reordering children in
            // fragment_zone_home breaks these casts with a ClassCastException.
            mRootLayout = (view as ViewGroup).getChildAt(0) as ViewGroup
            // 顶部公告布局
            val noticeLayout = mRootLayout.getChildAt(0) as ViewGroup
            mNoticeView = noticeLayout.getChildAt(0) as LottieAnimationView
            mNoticeView.setOnClickListener(this)
            mUnreadView = noticeLayout.getChildAt(1) as ImageView
            noticeLayout.getChildAt(2).setOnClickListener(this) // setup
            // 个人资料布局
            mProfileLayout = mRootLayout.getChildAt(1) as ViewGroup
            mProfileLayout.setOnClickListener(this)
            mAvatarView = mProfileLayout.getChildAt(0) as ImageView
            mNicknameView = mProfileLayout.getChildAt(1) as TextView
            mMoguNoView = mProfileLayout.getChildAt(2) as TextView
            // vip 布局
            mVipLayout = mRootLayout.getChildAt(2) as ViewGroup
            mVipLayout.setOnClickListener(this)
            mVipIconView = mVipLayout.getChildAt(0) as ImageView
            mVipExpireView = mVipLayout.getChildAt(1) as TextView
            // 统计布局
            mStatLayout = mRootLayout.getChildAt(3) as ViewGroup
            mStatTodayView = mStatLayout.getChildAt(0) as TextView
            mStatTodayView.setOnClickListener(this@ZoneHomeFragment)
            mStatCalendarView = mStatLayout.getChildAt(1) as TextView
            mStatCalendarView.setOnClickListener(this@ZoneHomeFragment)
            // 菜单布局
            mMenuLayout = mRootLayout.getChildAt(4) as ViewGroup

            val vdLayout = mMenuLayout.getChildAt(0) as ViewGroup
            mDouTitleView = vdLayout.getChildAt(0) as TextView
            mDouTitleView.setOnClickListener(this@ZoneHomeFragment)
            mDouView = vdLayout.getChildAt(1) as TextView
            mTaskTitleView = mMenuLayout.getChildAt(1) as TextView
            mTaskTitleView.setOnClickListener(this@ZoneHomeFragment)
            val nightLayout = mMenuLayout.getChildAt(3) as ViewGroup
            mNightTitleView = nightLayout.getChildAt(0) as TextView
            mNightTitleView.setOnClickListener(this@ZoneHomeFragment)
            mNightView = nightLayout.getChildAt(1) as SwitchButton
            // Seeds the switch from the current skin so that the first tap in clickNightView
            // toggles from the right state.
            mNightView.isChecked = SkinManager.isNight()
            mInviteTitleView = mMenuLayout.getChildAt(4) as TextView
            mInviteTitleView.setOnClickListener(this@ZoneHomeFragment)

            // Runs only once mAvatarView is bound, since applySkin reads it.
            applySkin()

            // Posting defers the data loads until the freshly attached layout is queued on the UI
            // thread; loadAdConfig also needs mRootLayout and mProfileLayout, which are only set
            // above.
            view.post {
                updateView()
                updateTodayWriteView()
                loadAdConfig()
                registerMessageUnread()
            }
        })
    }

    override fun invoke(v: View) {
        // A rapid second tap on the same view is dropped before any activity or page is opened.
        if (Views.isFastDoubleClick(v)) {
            return
        }
        // Ids with no branch fall through and do nothing.
        when (v.id) {
            R.id.profile -> clickProfileView()
            R.id.calendar -> clickCalendarView()
            R.id.night -> clickNightView()
            R.id.stat -> clickStatView()
            R.id.notice -> clickNoticeView()
            R.id.setup -> clickSetupView()
            R.id.dou -> WebPage.startModou(requireContext())
            R.id.task -> WebPage.startTask(requireContext())
            R.id.invite -> WebPage.startInvite(requireContext())
            R.id.vipLayout -> WebPage.startMember(requireContext())
        }
    }

    private fun showDeveloping() {
        showSuccess("功能尚未开放")
    }

    private fun clickProfileView() {
        ProfileActivity.start(requireContext())
    }

    private fun clickCalendarView() {
        CalendarActivity.start(requireContext())
    }

    /* 切换夜间模式 */
    private fun clickNightView() {
        // Both calls read isChecked before switchCheck changes it, so both get the same target;
        // for example, unchecked gives useNight(true) and then switchCheck(true). Swapping the two
        // lines would pass the skin manager the opposite value.
        SkinManager.useNight(requireActivity(), !mNightView.isChecked)
        mNightView.switchCheck(!mNightView.isChecked)
    }

    // 码字详情页
    private fun clickStatView() {
        PersonDataActivity.start(requireContext())
    }

    // 系统通知
    private fun clickNoticeView() {
        SystemNoticeActivity.start(requireContext())
    }

    // 偏好设置
    private fun clickSetupView() {
        // Passes the fragment itself rather than a context, unlike the other start calls.
        SystemSetupActivity.start(this)
    }

    override fun onSelfProfileChange() {
        // Guarded because the views are set only once async inflation finishes; the post in
        // initView shows the profile then.
        if (this::mRootLayout.isInitialized) updateView()
    }

    override fun onVisible(isFirstVisible: Boolean) {
        // On the first visibility the posted task in initView already requests today's stats, so
        // only later visibilities request them again here.
        if (!isFirstVisible) {
            updateTodayWriteView()
        }
        // 当用户再看我的主页时刷新个人资料
        Master.refreshProfile()
    }

    /**
     * 获取今日码字天数
     */
    private fun updateTodayWriteView() {
        // The numbers are shown through showTodayWriteDay, the View method this class provides for
        // that data.
        mPresenter.getTodayWriteData()
    }

    /**
     * 更新用户基本信息显示
     */
    private fun updateView() {
        val context = requireContext()
        // Master.self() is read again further down rather than through this local, so all of them
        // see the account that Master holds at the time of each call.
        val account = Master.self()
        ImageLoader.avatar(context, mAvatarView, account.avatar)
        mNicknameView.text = account.nickname

        // For example, a gugu value of 12345 displays as "咕咕号：12345".
        mMoguNoView.text = "咕咕号：${account.gugu}"
        UserUtil.vipIcon(mVipIconView)
        // The VIP branch picks both the card background and the caption; non-members get the
        // promotional text instead of a date.
        if (Master.isVip()) {
            mVipLayout.setBackgroundResource(R.drawable._pic_vip_card)
            val endTime = Master.self().memberEndTime
            // For example, an end time on the fifth of March is formatted as yyyy年03月05日, with
            // zero-padded month and day.
            mVipExpireView.text = "到期时间：" + DateTimeUtil.string(endTime, "yyyy年MM月dd日")
        } else {
            mVipLayout.setBackgroundResource(R.drawable._pic_without_vip_card)
            mVipExpireView.text = "开通即享多项尊贵特权"
        }
        mDouView.text = Master.self().modou.toString()
    }

    private fun loadAdConfig() {
        // Each getAd call takes a numeric ad kind, and two of them also take the "app_my" page
        // key; its callback receives the ad data. Kind 4 is shown as a dialog owned by
        // childFragmentManager.
        AdConfig.getAd(4, "app_my") {
            AdWindowDialog.show(childFragmentManager, it)
        }
        // Kind 2 adds a floating ad view as an extra child on top of the page root.
        AdConfig.getAd(2, "app_my") {
            (rootView as ViewGroup).addView(FloatAdView(rootView.context, it))
        }
        // Kind 6 uses mRootLayout and mProfileLayout as its host and anchor, which is why this
        // method runs only from the post in initView.
        AdConfig.getAd(6) {
            AdHelper().showMyPullWindow(requireContext(), mRootLayout, mProfileLayout, it)
        }
    }

    override fun showTodayWriteDay(words: Int, days: Int) {
        // For example, words = 300 and days = 7 display as "今日300字" and "连续码字7天".
        mStatTodayView.text = "今日${words}字"
        mStatCalendarView.text = "连续码字${days}天"
    }

    override fun applySkin() {
        L.d("nodawang", "applySkin zoneHomeFragment")
        if (Skins.isNight()) {
            // MULTIPLY with a light grey darkens the avatar bitmap in night mode; day mode removes
            // the filter entirely.
            mAvatarView.setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.MULTIPLY)
        } else {
            mAvatarView.clearColorFilter()
        }
    }

    private fun registerMessageUnread() {
        // The observer is tied to the fragment lifecycle, so updates stop after it is destroyed,
        // and each new count toggles the notice state.
        NoticeCounter.dataLive.observe(this, Observer<MessageCountDto> { messageCount ->
            val hasNewNotice = messageCount.hasSystemNotice()
            if (hasNewNotice) {
                Views.visible(mUnreadView)
                mNoticeView.setAnimation(R.raw.app_notice)
                // A repeatCount of 1 makes the Lottie animation play once and then repeat once, so
                // it plays twice in all and then stops.
                mNoticeView.repeatCount = 1
                mNoticeView.playAnimation()
            } else {
                Views.gone(mUnreadView)
                // Setting a plain image resource replaces any loaded animation, so the bell goes
                // static when no system notice is pending.
                mNoticeView.setImageResource(R.drawable._icon_mine_notice)
            }
        })
    }
}
