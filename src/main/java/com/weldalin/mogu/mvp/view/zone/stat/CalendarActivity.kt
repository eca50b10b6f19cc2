/*
 * Shows a month calendar of writing activity and the details of the chosen day. Every month
 * change, whether from swiping, the pre/next buttons or refresh, sets the title and asks the
 * presenter for that month. The presenter answers through showWriteCalendar, which puts the scheme
 * map on the calendar. Selecting a day fills the detail views from the WriteDayDto stored in that
 * day's scheme. mSpan is created only when the first data arrives, so it also marks the point
 * after which selections are shown. The settings screen is opened for a result, and an OK result
 * reloads the current month.
 */
package com.weldalin.mogu.mvp.view.zone.stat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.TextView
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.weldalin.mogu.R
import com.weldalin.mogu.app.BaseActivity
import com.weldalin.mogu.data.dto.WriteDayDto
import com.weldalin.mogu.mvp.model.kit.Skins
import com.weldalin.mogu.mvp.presenter.zone.stat.CalendarContract
import com.weldalin.mogu.mvp.presenter.zone.stat.CalendarPresenter
import com.weldalin.mogu.tool.util.DrawableKit
import com.weldalin.mogu.tool.util.SizeKit
import com.weldalin.mogu.tool.util.Views

/**
 * 码字日历
 */
class CalendarActivity: BaseActivity<CalendarContract.View, CalendarContract.Presenter, Any>(), CalendarContract.View, (View) -> Unit, CalendarView.OnMonthChangeListener, CalendarView.OnCalendarSelectListener  {
    private lateinit var mCalendarView: CalendarView
    private lateinit var mTitleView: TextView
    private lateinit var mIconView: View
    private lateinit var mTimeView: TextView
    private lateinit var mWordsView: TextView
    private lateinit var mInfoView: TextView
    /**
     * Created in showWriteCalendar and reused for every selection. Until it is initialized,
     * onCalendarSelect returns early.
     */
    private lateinit var mSpan: SpannableStringBuilder

    override fun initPresenter(): CalendarContract.Presenter = CalendarPresenter()

    /**
     * The night skin uses a separate layout, so both layouts must define the same view ids.
     */
    override fun onCreateActivity(savedInstanceState: Bundle?) {
        if (Skins.isNight()) {
            setContentView(R.layout.activity_write_calendar_night)
        } else {
            setContentView(R.layout.activity_write_calendar)
        }
    }

    override fun initView() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        findViewById<View>(R.id.more).setOnClickListener(this)
        mTitleView = findViewById(R.id.title)
        findViewById<View>(R.id.pre).setOnClickListener(this)
        findViewById<View>(R.id.next).setOnClickListener(this)
        mCalendarView = findViewById(R.id.calendar)
        mCalendarView.setOnMonthChangeListener(this)
        mCalendarView.setOnCalendarSelectListener(this)
        mIconView = findViewById(R.id.icon)
        mTimeView = findViewById(R.id.time)
        mWordsView = findViewById(R.id.words)
        mInfoView = findViewById(R.id.info)
    }

    /**
     * The first load takes the month of the calendar's currently selected day.
     */
    override fun init(initData: Any?, e: Throwable?) {
        super.init(initData, e)
        refresh()
    }

    /**
     * Reloads the month that holds the selected day by going through onMonthChange, so the title
     * and the data request stay together.
     */
    private fun refresh() {
        val c = mCalendarView.selectedCalendar
        onMonthChange(c.year, c.month)
    }

    override fun invoke(v: View) {
        // Pre and next are checked before the double-click filter, so fast paging is never
        // dropped. Back and more clicks that Views.isFastDoubleClick flags are ignored.
        when {
            v.id == R.id.pre -> {
                clickPreView()
            }
            v.id == R.id.next -> {
                clickNextView()
            }
            Views.isFastDoubleClick(v) -> {
                // ignore fast double clicks
            }
            else -> {
                when (v.id) {
                    R.id.back -> {
                        onBackPressed()
                    }
                    R.id.more -> {
                        clickMoreView()
                    }
                }
            }
        }
    }

    private fun clickMoreView() {
        // The literal 10 must match REQ_CALENDAR_SETUP, because onActivityResult only refreshes
        // for that code.
        CalendarSetupActivity.start(this, 10)
    }

    private fun clickPreView() {
        mCalendarView.scrollToPre(true)
    }

    private fun clickNextView() {
        mCalendarView.scrollToNext(true)
    }

    companion object {
        private const val REQ_CALENDAR_SETUP = 10

        fun start(context: Context) {
            val intent = Intent(context, CalendarActivity::class.java)
            context.startActivity(intent)
        }
    }

    //region # 码字日历

    override fun showWriteCalendar(calendars: Map<String, Calendar>) {
        // The map replaces the marked days shown on the calendar.
        mCalendarView.setSchemeDate(calendars)
        // Only the first data load creates mSpan and scrolls to the selected day. Later loads just
        // update the marks.
        if (!::mSpan.isInitialized) {
            mSpan = SpannableStringBuilder()
            mCalendarView.scrollToSelectCalendar()
        }
    }

    override fun onCalendarOutOfRange(calendar: Calendar) {
    }

    override fun onMonthChange(year: Int, month: Int) {
        // The month is not zero-padded, so March shows as "3".
        mTitleView.text = "$year.$month"
        mPresenter.getWriteCalendar(year, month)
    }

    override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
        if (!::mSpan.isInitialized) {
            return
        }
        mTimeView.text = "${calendar.year}.${calendar.month}.${calendar.day}"
        // Only the first scheme of the day is read, and its obj is cast to WriteDayDto?. A day
        // with no schemes gives null and falls to the zero-word branch.
        val dto = calendar.schemes?.let { it[0].obj as WriteDayDto? }
        val words: Int
        if (dto != null) {
            words = dto.words
            // Days with data get a blue icon and days without get an orange one, each drawn with
            // SizeKit.dp8 corners.
            mIconView.background = DrawableKit.bg(SizeKit.dp8, "#007AFD")
            mInfoView.text = dto.writeInfo
        } else {
            words = 0
            mIconView.background = DrawableKit.bg(SizeKit.dp8, "#FF7951")
            mInfoView.text = "App端与PC端均未码字"
        }
        // The builder is reused, so it is cleared first to drop the previous day's text.
        mSpan.clear()
        if (calendar.isCurrentDay) {
            mSpan.append("今日 ")
        } else {
            mSpan.append("当日 ")
        }
        // The count is sized at 20dp, because the second span argument makes the size
        // device-independent. For example, 1500 words on today gives "今日 1500 字" with only "1500"
        // enlarged.
        mSpan.append(words.toString(), AbsoluteSizeSpan(20, true), 0)
        mSpan.append(" 字")
        mWordsView.text = mSpan
    }

    //endregion

    override fun name(): String {
        return "码字日历"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result that is not OK leaves the calendar as it is.
        if (requestCode == REQ_CALENDAR_SETUP && resultCode == Activity.RESULT_OK) {
            refresh()
        }
    }
}
