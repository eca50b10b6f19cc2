/*
 * Shows a user's writing statistics: today's words and rank, week or month line charts of words
 * and writing time, App-versus-PC history totals with pie charts, and overall totals. initView
 * binds every widget by its child position in the layout, then init calls refresh, which asks the
 * presenter for data; the presenter answers through showPersonData. showPersonData caches the
 * PersonDataDto in mPersonData and renders each section according to which toggle is selected. The
 * toggle handlers and the share button read only that cache, so until the first result arrives
 * they do nothing.
 */
package com.weldalin.mogu.mvp.view.zone.stat

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.dto.PersonDataDto
import com.weldalin.mogu.data.dto.WriteDayDto
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.kit.ImageLoader
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.zone.stat.PersonDataContract
import com.weldalin.mogu.mvp.presenter.zone.stat.PersonDataPresenter
import com.weldalin.mogu.tool.util.DateTimeUtil
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.TimeUtil
import com.weldalin.mogu.tool.util.Views
import com.weldalin.mogu.tool.util.WriteUtil
import com.weldalin.mogu.tool.view.chart.PersonLineChartView
import com.weldalin.mogu.tool.view.chart.PersonLineData
import com.weldalin.mogu.tool.view.chart.PersonPieChartView
import com.weldalin.mogu.tool.view.chart.PersonPieData
import org.joda.time.DateTime

/**
 * Implementing (View) -> Unit lets the activity itself be passed to setOnClickListener, so every
 * click lands in invoke.
 */
class PersonDataActivity : BaseActivity<PersonDataContract.View, PersonDataContract.Presenter, Any>(),
    PersonDataContract.View, (View) -> Unit {

    companion object {
        /**
         * Launches the screen with no extras; all content is loaded after creation.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, PersonDataActivity::class.java))
        }
    }

    /**
     * These view fields are assigned in initView and read by showPersonData and the toggle
     * handlers, so initView must run before any data is rendered.
     */
    private lateinit var mAvatarView: ImageView
    private lateinit var mTodayView: TextView
    private lateinit var mRankView: TextView
    private lateinit var mWordsWeekView: TextView
    private lateinit var mWordsMonthView: TextView
    private lateinit var mWordsChartView: PersonLineChartView
    private lateinit var mWordsDayTitleView: TextView
    private lateinit var mWordsDayContentView: TextView
    private lateinit var mTimeWeekView: TextView
    private lateinit var mTimeMonthView: TextView
    private lateinit var mTimeChartView: PersonLineChartView
    private lateinit var mTimeDayTitleView: TextView
    private lateinit var mTimeDayContentView: TextView
    private lateinit var mHistoryAppView: TextView
    private lateinit var mHistoryPCView: TextView
    private lateinit var mHistoryWordsTitleView: TextView
    private lateinit var mHistoryWordsView: TextView
    private lateinit var mHistoryWordsPieView: PersonPieChartView
    private lateinit var mHistoryTimeTitleView: TextView
    private lateinit var mHistoryTimeView: TextView
    private lateinit var mHistoryTimePieView: PersonPieChartView
    private lateinit var mHistoryWordsMaxTitleView: TextView
    private lateinit var mHistoryWordsMaxView: TextView
    private lateinit var mHistoryTimeMaxTitleView: TextView
    private lateinit var mHistoryTimeMaxView: TextView
    private lateinit var mTotalWordsView: TextView
    private lateinit var mTotalTimeView: TextView
    private lateinit var mUpdateTimeView: TextView
    /**
     * 缓存数据。
     */
    private var mPersonData: PersonDataDto? = null

    override fun initPresenter() = PersonDataPresenter()

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_person_data)
    }

    /**
     * Widgets are found by index under the scroll view's first child, not by id, so inserting or
     * reordering layout children shifts the indexes and the casts fail at runtime.
     */
    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        findViewById<View>(R.id.share).setOnClickListener(this)

        val scroller = findViewById<ViewGroup>(R.id.scroll)
        val root = scroller.getChildAt(0) as ViewGroup

        val header = root.getChildAt(0) as ViewGroup
        mAvatarView = header.getChildAt(0) as ImageView
        mTodayView = header.getChildAt(1) as TextView
        mRankView = header.getChildAt(2) as TextView
        // The fourth header child gets the shared listener; invoke routes it by view id.
        header.getChildAt(3).setOnClickListener(this)

        // 切换周月视图的处理
        val selector = DrawableKit.colorSelectable(Skins.color(R.color._explain1), Skins.getTitle())
        // This one drawable instance becomes the background of all three toggle groups below.
        val selectorBackground = DrawableKit.border(SizeKit.dp4, Skins.getBackground2())

        val wordChartHeader = root.getChildAt(2) as ViewGroup
        val wordChartToggle = wordChartHeader.getChildAt(1) as ViewGroup
        wordChartToggle.background = selectorBackground
        mWordsWeekView = wordChartToggle.getChildAt(0) as TextView
        // Week starts selected, so the first showPersonData draws week data for this chart.
        mWordsWeekView.isSelected = true
        mWordsWeekView.setTextColor(selector)
        mWordsWeekView.setOnClickListener(this)
        mWordsMonthView = wordChartToggle.getChildAt(1) as TextView
        mWordsMonthView.setTextColor(selector)
        mWordsMonthView.setOnClickListener(this)
        mWordsChartView = root.getChildAt(3) as PersonLineChartView
        mWordsChartView.setColor(
            Skins.color(R.color._personDataBlue),
            Skins.color(R.color._personDataBlueShadow),
            if (Skins.isNight()) R.drawable._pic_chart_chosen_point_blue_night
            else R.drawable._pic_chart_chosen_point_blue
        )
        // The payload of each point is the WriteDayDto that showWordsWeekData or
        // showWordsMonthData attached, which is what makes these casts hold. The prefix is 今日
        // (today) only when the point's date equals today's midnight, otherwise 当日 (that day).
        mWordsChartView.setOnHighlightListener(object : PersonLineChartView.OnHighlightListener { override fun onHighlight(chartView: PersonLineChartView, data: PersonLineData) {
            mWordsDayTitleView.text = DateTimeUtil.string((data.data as WriteDayDto).date, "MM月dd日")
            mWordsDayContentView.text = "${if (data.date.isEqual(DateTime.now().withMillisOfDay(0))) "今日" else "当日"}App端码字${(data.data as WriteDayDto).appCount}字，PC端码字${(data.data as WriteDayDto).pcCount}字"
        }})

        // The tip views are bound after the listener is set, but the listener reads them only when
        // a point is highlighted, after initView has finished.
        val wordChartTip = root.getChildAt(4) as ViewGroup
        mWordsDayTitleView = wordChartTip.getChildAt(1) as TextView
        // Content text is child 0 and the date title is child 1.
        mWordsDayContentView = wordChartTip.getChildAt(0) as TextView


        val timeChartHeader = root.getChildAt(6) as ViewGroup
        val timeChartToggle = timeChartHeader.getChildAt(1) as ViewGroup
        timeChartToggle.background = selectorBackground
        mTimeWeekView = timeChartToggle.getChildAt(0) as TextView
        mTimeWeekView.isSelected = true
        mTimeWeekView.setTextColor(selector)
        mTimeWeekView.setOnClickListener(this)
        mTimeMonthView = timeChartToggle.getChildAt(1) as TextView
        mTimeMonthView.setTextColor(selector)
        mTimeMonthView.setOnClickListener(this)
        mTimeChartView = root.getChildAt(7) as PersonLineChartView
        mTimeChartView.setColor(
            Skins.color(R.color._personDataGreen),
            Skins.color(R.color._personDataGreenShadow),
            if (Skins.isNight()) R.drawable._pic_chart_chosen_point_green_night
            else R.drawable._pic_chart_chosen_point_green
        )
        mTimeChartView.setOnHighlightListener(object : PersonLineChartView.OnHighlightListener { override fun onHighlight(chartView: PersonLineChartView, data: PersonLineData) {
            mTimeDayTitleView.text = DateTimeUtil.string((data.data as WriteDayDto).date, "MM月dd日")
            // Same as the word chart, but each platform's time is formatted by TimeUtil.hm with
            // hour and minute units.
            mTimeDayContentView.text = "${if (data.date.isEqual(DateTime.now().withMillisOfDay(0))) "今日" else "当日"}App端码字${TimeUtil.hm((data.data as WriteDayDto).appTime, "小时", "分")}，PC端码字${TimeUtil.hm((data.data as WriteDayDto).pcTime, "小时", "分")}"
        }})

        val timeChartTip = root.getChildAt(8) as ViewGroup
        mTimeDayTitleView = timeChartTip.getChildAt(1) as TextView
        mTimeDayContentView = timeChartTip.getChildAt(0) as TextView


        // The third toggle switches the history block between App figures and PC figures.
        val historyToggle = (root.getChildAt(10) as ViewGroup).getChildAt(1) as ViewGroup
        historyToggle.background = selectorBackground
        mHistoryAppView = historyToggle.getChildAt(0) as TextView
        mHistoryAppView.isSelected = true
        mHistoryAppView.setTextColor(selector)
        mHistoryAppView.setOnClickListener(this)
        mHistoryPCView = historyToggle.getChildAt(1) as TextView
        mHistoryPCView.setTextColor(selector)
        mHistoryPCView.setOnClickListener(this)

        (root.getChildAt(11) as ViewGroup).also {
            mHistoryWordsTitleView = it.getChildAt(0) as TextView
            mHistoryWordsView = it.getChildAt(1) as TextView
            mHistoryWordsPieView = it.getChildAt(2) as PersonPieChartView
            mHistoryWordsPieView.setColor(Skins.color(R.color._personDataBlue), Skins.getBackground2())
        }

        (root.getChildAt(12) as ViewGroup).also {
            mHistoryTimeTitleView = it.getChildAt(0) as TextView
            mHistoryTimeView = it.getChildAt(1) as TextView
            mHistoryTimePieView = it.getChildAt(2) as PersonPieChartView
            mHistoryTimePieView.setColor(Skins.color(R.color._personDataGreen), Skins.getBackground2())
        }

        (root.getChildAt(13) as ViewGroup).also {
            mHistoryWordsMaxTitleView = it.getChildAt(0) as TextView
            mHistoryWordsMaxView = it.getChildAt(1) as TextView
            // In night mode the icon is darkened by multiplying its colours with a grey filter;
            // the same is applied to the other icons below.
            if (Skins.isNight()) (it.getChildAt(2) as ImageView).setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.MULTIPLY)
        }

        (root.getChildAt(14) as ViewGroup).also {
            mHistoryTimeMaxTitleView = it.getChildAt(0) as TextView
            mHistoryTimeMaxView = it.getChildAt(1) as TextView
            if (Skins.isNight()) (it.getChildAt(2) as ImageView).setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.MULTIPLY)
        }

        (root.getChildAt(16) as ViewGroup).also {
            mTotalWordsView = it.getChildAt(1) as TextView
            if (Skins.isNight()) (it.getChildAt(2) as ImageView).setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.MULTIPLY)
        }

        (root.getChildAt(17) as ViewGroup).also {
            mTotalTimeView = it.getChildAt(1) as TextView
            if (Skins.isNight()) (it.getChildAt(2) as ImageView).setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.MULTIPLY)
        }
        // The last root child is the text that shows when the data was updated.
        mUpdateTimeView = root.getChildAt(18) as TextView
    }

    /**
     * The data request starts only after the base class has handled its own init.
     */
    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        refresh()
    }

    /**
     * Rapid repeat clicks on a view are dropped. Views with fixed ids are matched first; the
     * toggle views are then matched by identity against the stored fields.
     */
    override fun invoke(v: View) {
        if (Views.isFastDoubleClick(v)) return

        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.share -> clickShareView()
            R.id.rank -> clickRankView()
            else -> {
                when (v) {
                    mWordsWeekView -> showWordsWeekData()
                    mWordsMonthView -> showWordsMonthData()
                    mTimeWeekView -> showTimeWeekData()
                    mTimeMonthView -> showTimeMonthData()
                    mHistoryAppView -> showHistoryData(false)
                    mHistoryPCView -> showHistoryData(true)
                }
            }
        }
    }

    /**
     * Does nothing until data has loaded; the dialog receives the cached DTO.
     */
    private fun clickShareView() {
        mPersonData?.also {
            PersonDataShareDialog.newInstance(it).show(fragmentManager())
        }
    }

    private fun clickRankView() {
        WriteRankActivity.start(this)
    }

    /**
     * Without data it returns before changing the selection, so the toggle state stays unchanged.
     */
    private fun showWordsWeekData() {
        val data = mPersonData ?: return

        mWordsWeekView.isSelected = true
        mWordsMonthView.isSelected = false
        // Each day becomes a point whose value is its word count, whose label is that count as
        // text, and whose payload is the day record read back by the highlight listener.
        mWordsChartView.setWeekData(data.currentWeek.map {
            PersonLineData(it.date, it.words, it.words.toString(), it)
        }.toMutableList())
    }

    private fun showWordsMonthData() {
        val data = mPersonData ?: return

        mWordsWeekView.isSelected = false
        mWordsMonthView.isSelected = true
        mWordsChartView.setMonthData(data.currentMonth.map {
            PersonLineData(it.date, it.words, it.words.toString(), it)
        }.toMutableList())
    }

    /**
     * Plots time instead of words, and labels each point in short form, such as 1h30m.
     */
    private fun showTimeWeekData() {
        val data = mPersonData ?: return

        mTimeWeekView.isSelected = true
        mTimeMonthView.isSelected = false
        mTimeChartView.setWeekData(data.currentWeek.map {
            PersonLineData(it.date, it.time, TimeUtil.hm(it.time, "h", "m"), it)
        }.toMutableList())
    }

    private fun showTimeMonthData() {
        val data = mPersonData ?: return

        mTimeWeekView.isSelected = false
        mTimeMonthView.isSelected = true
        mTimeChartView.setMonthData(data.currentMonth.map {
            PersonLineData(it.date, it.time, TimeUtil.hm(it.time, "h", "m"), it)
        }.toMutableList())
    }

    /**
     * showPcData picks which platform's totals fill the titles and values; both pies get the
     * selected platform's figure first and the other platform's second.
     */
    private fun showHistoryData(showPcData: Boolean) {
        val data = mPersonData ?: return

        mHistoryAppView.isSelected = !showPcData
        mHistoryPCView.isSelected = showPcData
        // 总码字
        mHistoryWordsTitleView.text = "${if (showPcData) "PC" else "App"}·总码字"
        mHistoryWordsView.text = "${WriteUtil.formatBookWords(if (showPcData) data.totalPcCount else data.totalAppCount)}字"
        // The first value of PersonPieData is always the selected platform and the second the
        // other one. The label names the selected platform.
        mHistoryWordsPieView.setData(PersonPieData(if (showPcData) data.totalPcCount else data.totalAppCount, if (showPcData) data.totalAppCount else data.totalPcCount, if (showPcData) "PC占比" else "App占比"))
        // 总耗时
        mHistoryTimeTitleView.text = "${if (showPcData) "PC" else "App"}·总耗时"
        // Total time for the selected platform, formatted in hours and minutes.
        mHistoryTimeView.text = TimeUtil.hm(if (showPcData) data.totalPcTime else data.totalAppTime, "小时", "分")
        // Built in the same order as the word pie, using time totals instead of counts.
        mHistoryTimePieView.setData(PersonPieData(if (showPcData) data.totalPcTime else data.totalAppTime, if (showPcData) data.totalAppTime else data.totalPcTime, if (showPcData) "PC占比" else "App占比"))
        // 峰值码字
        mHistoryWordsMaxTitleView.text = "${if (showPcData) "PC" else "App"}·单日最高码字"
        // The single-day maximum word count for the selected platform.
        mHistoryWordsMaxView.text ="${WriteUtil.formatBookWords(if (showPcData) data.maxPcCount else data.maxAppCount)}字"
        mHistoryTimeMaxTitleView.text = "${if (showPcData) "PC" else "App"}·单日最长码字时间"
        // The single-day maximum writing time for the selected platform.
        mHistoryTimeMaxView.text = TimeUtil.hm(if (showPcData) data.maxPcTime else data.maxAppTime, "小时", "分")
    }

    /**
     * Each call triggers a new presenter request; the result comes back through showPersonData.
     */
    private fun refresh() {
        mPresenter.getPersonData()
    }

    /**
     * The cache is set first because the show* helpers called below read mPersonData rather than
     * dto.
     */
    override fun showPersonData(dto: PersonDataDto) {
        mPersonData = dto

        // The avatar comes from the current Master record, not from the DTO.
        Master.self().avatar.also {
            ImageLoader.avatar(this, mAvatarView, it)
        }
        // The span starts at index 2 and ends one before the last character, so it enlarges the
        // count with its surrounding spaces to 28dp. For 1234 words the text is 今日 1234 字 (length
        // 9), and indexes 2 to 8 cover " 1234 ".
        SpannableString("今日 ${dto.todayAppCount + dto.todayPcCount} 字").also {
            it.setSpan(AbsoluteSizeSpan(28, true), 2, it.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            mTodayView.text = it
        }
        // Today's date prefix comes from the device clock. A rank of 0 shows 未上榜 (not ranked); 1
        // to 99 shows the place, for example 42 gives 全服第42名; any other value, such as 150, shows
        // 全服前1000名 (top 1000).
        val rankText = "${DateTimeUtil.string(System.currentTimeMillis(), "yyyy年MM月dd日 · ")}${
            if (dto.todayRank == 0) "未上榜" else if (dto.todayRank < 100) "全服第${dto.todayRank}名" else "全服前1000名"
        }"
        mRankView.text = rankText

        // Each section is redrawn with whichever toggle is currently selected, so a refresh keeps
        // the user's week, month, App or PC choice.
        if (mWordsWeekView.isSelected) {
            showWordsWeekData()
        } else if (mWordsMonthView.isSelected) {
            showWordsMonthData()
        }
        if (mTimeWeekView.isSelected) {
            showTimeWeekData()
        } else if (mTimeMonthView.isSelected) {
            showTimeMonthData()
        }
        if (mHistoryAppView.isSelected) {
            showHistoryData(false)
        } else if (mHistoryPCView.isSelected) {
            showHistoryData(true)
        }

        // These totals add both platforms, whatever the history toggle shows.
        mTotalWordsView.text = "${WriteUtil.formatBookWords(dto.totalAppCount + dto.totalPcCount)}字"
        mTotalTimeView.text = TimeUtil.hm(dto.totalAppTime + dto.totalPcTime, "小时", "分")
        // The update time is shown exactly as the DTO supplies it.
        mUpdateTimeView.text = dto.updatedAt
    }

    /**
     * Returns the screen's display name, 个人数据 (personal data).
     */
    override fun name() = "个人数据"
}
